package app.tasks;

import android.widget.CompoundButton;

import pl.sybebex.sartrack.ui.SoundSettingsActivity;
import sound.SoundType;

/**
 * Stores each sound toggle in the "sounds" preferences, keyed by the enum constant's name().
 * Renaming a SoundType constant therefore orphans its saved setting.
 */
public final class SoundToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final SoundSettingsActivity activity;
    public final SoundType soundType;

    public SoundToggleListener(SoundSettingsActivity soundSettingsActivity, SoundType soundType) {
        this.activity = soundSettingsActivity;
        this.soundType = soundType;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        int i = SoundSettingsActivity.defaultFlag;
        SoundSettingsActivity soundSettingsActivity = this.activity;
        W2.h_2.e(soundSettingsActivity, "ctx");
        W2.h_2.e(this.soundType, "e");
        soundSettingsActivity.getSharedPreferences("sounds", 0).edit().putBoolean(this.soundType.name(), z).apply();
    }
}
