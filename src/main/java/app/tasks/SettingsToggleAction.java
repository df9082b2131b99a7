package app.tasks;

import android.content.Context;
import android.widget.TextView;

import java.util.List;

import pl.sybebex.sartrack.ui.SettingsActivity;
import settings.ListsKt;

/**
 * Kinds 0 to 2 store a switch state in "app_settings", and any other kind shows a percent value.
 * The target is SettingsActivity for kinds 0 to 2 and h.f otherwise.
 */
public final class SettingsToggleAction implements V2.l_2 {
    public final int kind;
    public final Object target;

    public SettingsToggleAction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object h(Object obj) {
        I2.j unit = I2.j.a;
        Object target = this.target;
        switch (kind) {
            case 0:
                // obj must be a non-null Boolean, because null fails on unboxing.
                boolean booleanValue = ((Boolean) obj).booleanValue();
                int id = SettingsActivity.defaultFlag;
                List list = ListsKt.items;
                Context context = (SettingsActivity) target;
                W2.h_2.e(context, "ctx");
                // apply() makes the new value visible in memory at once and writes it to disk
                // later.
                context.getSharedPreferences("app_settings", 0).edit().putBoolean("hide_other_sectors", booleanValue).apply();
                return unit;
            case 1:
                boolean booleanValue2 = ((Boolean) obj).booleanValue();
                int id2 = SettingsActivity.defaultFlag;
                List list2 = ListsKt.items;
                Context context2 = (SettingsActivity) target;
                W2.h_2.e(context2, "ctx");
                context2.getSharedPreferences("app_settings", 0).edit().putBoolean("hide_other_teams", booleanValue2).apply();
                return unit;
            case 2:
                boolean booleanValue3 = ((Boolean) obj).booleanValue();
                int id3 = SettingsActivity.defaultFlag;
                List list3 = ListsKt.items;
                Context context3 = (SettingsActivity) target;
                W2.h_2.e(context3, "ctx");
                context3.getSharedPreferences("app_settings", 0).edit().putBoolean("keep_screen_on", booleanValue3).apply();
                return unit;
            default:
                // Zapisuje tekst z procentem i odświeża widok, jeśli już istnieje.
                String strValueOf = ((Integer) obj).intValue() + "%";
                // obj must be an Integer here. For example, 42 becomes "42%".
                h.e_2 controller = ((h.f) target).l;
                controller.e = strValueOf;
                TextView messageView = controller.v;
                if (messageView != null) {
                    messageView.setText(strValueOf);
                }
                return unit;
        }
    }
}
