/*
 * Saves a sound switch's state in the private "sounds" preferences under the enum constant's name,
 * so each SoundType has its own boolean.
 */
package app.tasks;

import android.content.Context;
import android.widget.CompoundButton;

import pl.sybebex.sartrack.ui.SoundSettingsActivity;
import sound.SoundType;

public final class SoundToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final SoundSettingsActivity activity;
    public final SoundType soundType;

    public SoundToggleListener(SoundSettingsActivity activity, SoundType soundType) {
        this.activity = activity;
        this.soundType = soundType;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        SoundSettingsActivity soundSettingsActivity = this.activity;
        // apply() writes to disk asynchronously, while later reads in the same process already see
        // the new value.
        soundSettingsActivity.getSharedPreferences("sounds", Context.MODE_PRIVATE).edit().putBoolean(this.soundType.name(), isChecked).apply();
    }
}
