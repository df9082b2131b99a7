/*
 * Switch callback for SettingsActivity. Each of kinds 0 to 2 writes the new Boolean into the
 * "app_settings" SharedPreferences under its own key: hide_other_sectors, hide_other_teams or
 * keep_screen_on. Writes use apply, so they reach disk asynchronously. Every kind returns Unit.
 */
package app.tasks;

import android.content.Context;
import android.widget.TextView;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import pl.sybebex.sartrack.ui.SettingsActivity;

/**
 * Kinds 0 to 2 store a switch state in "app_settings". The target is SettingsActivity.
 */
public final class SettingsToggleAction implements Function1<Object, Unit> {
    public final int kind;
    /**
     * Cast to SettingsActivity only inside kinds 0 to 2.
     */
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
                // The switch value must be a non-null Boolean, or the cast and unboxing throw.
                boolean hideOtherSectors = ((Boolean) obj).booleanValue();
                ((SettingsActivity) target).getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit().putBoolean("hide_other_sectors", hideOtherSectors).apply();
                return unit;
            case 1:
                boolean hideOtherTeams = ((Boolean) obj).booleanValue();
                ((SettingsActivity) target).getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit().putBoolean("hide_other_teams", hideOtherTeams).apply();
                return unit;
            case 2:
                boolean keepScreenOn = ((Boolean) obj).booleanValue();
                ((SettingsActivity) target).getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit().putBoolean("keep_screen_on", keepScreenOn).apply();
                return unit;
        }
        // Any other kind changes nothing and returns Unit.
        return unit;
    }
}
