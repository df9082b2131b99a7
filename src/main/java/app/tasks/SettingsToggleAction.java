package app.tasks;

import android.content.Context;
import android.widget.TextView;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import pl.sybebex.sartrack.ui.SettingsActivity;

/**
 * Kinds 0 to 2 store a switch state in "app_settings". The target is SettingsActivity.
 */
public final class SettingsToggleAction implements Function1<Object, Unit> {
    public final int kind;
    public final Object target;

    public SettingsToggleAction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Unit invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
        Object target = this.target;
        switch (kind) {
            case 0:
                // obj must be a non-null Boolean, because null fails on unboxing.
                boolean booleanValue = ((Boolean) obj).booleanValue();
                Context context = (SettingsActivity) target;
                Intrinsics.checkNotNullParameter(context, "ctx");
                // apply() makes the new value visible in memory at once and writes it to disk
                // later.
                context.getSharedPreferences("app_settings", 0).edit().putBoolean("hide_other_sectors", booleanValue).apply();
                return unit;
            case 1:
                boolean booleanValue2 = ((Boolean) obj).booleanValue();
                Context context2 = (SettingsActivity) target;
                Intrinsics.checkNotNullParameter(context2, "ctx");
                context2.getSharedPreferences("app_settings", 0).edit().putBoolean("hide_other_teams", booleanValue2).apply();
                return unit;
            case 2:
                boolean booleanValue3 = ((Boolean) obj).booleanValue();
                Context context3 = (SettingsActivity) target;
                Intrinsics.checkNotNullParameter(context3, "ctx");
                context3.getSharedPreferences("app_settings", 0).edit().putBoolean("keep_screen_on", booleanValue3).apply();
                return unit;
        }
        return unit;
    }
}
