package app.tasks;

import android.widget.CompoundButton;

import kotlin.jvm.internal.Intrinsics;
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
        SoundSettingsActivity soundSettingsActivity = this.activity;
        Intrinsics.checkNotNullParameter(soundSettingsActivity, "ctx");
        Intrinsics.checkNotNullParameter(this.soundType, "e");
        soundSettingsActivity.getSharedPreferences("sounds", 0).edit().putBoolean(this.soundType.name(), z).apply();
    }
}
