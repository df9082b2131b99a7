/*
 * Handles checked-state changes for switches on several screens, with kind choosing the action.
 * Kind 0 saves the new state under "prefer_offline" in the "maps" preferences of a
 * MapPackagesActivity. Kind 1 passes the state to a Function1. Kind 2 saves it under "vibration"
 * in the "sounds" preferences of a SoundSettingsActivity.
 */
package app.tasks;

import android.content.Context;
import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;

import kotlin.jvm.functions.Function1;
import pl.sybebex.sartrack.ui.MapPackagesActivity;
import pl.sybebex.sartrack.ui.SettingsActivity;
import pl.sybebex.sartrack.ui.SoundSettingsActivity;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Object target;

    public CheckedChangeListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        Object target = this.target;
        // target is cast to the type its kind expects, so a mismatched pair throws
        // ClassCastException; any other kind does nothing.
        switch (this.kind) {
            case 0:
                ((MapPackagesActivity) target).getSharedPreferences("maps", Context.MODE_PRIVATE).edit().putBoolean("prefer_offline", isChecked).apply();
                break;
            case 1:
                ((Function1) target).invoke(isChecked);
                break;
            case 2:
                ((SoundSettingsActivity) target).getSharedPreferences("sounds", Context.MODE_PRIVATE).edit().putBoolean("vibration", isChecked).apply();
                break;
        }
    }
}
