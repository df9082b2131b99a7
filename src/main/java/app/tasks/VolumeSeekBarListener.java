package app.tasks;

import android.os.Handler;
import android.widget.SeekBar;

import kotlin.jvm.internal.Intrinsics;
import pl.sybebex.sartrack.ui.SoundSettingsActivity;
import sound.SoundPlayer;
import sound.SoundType;
import sound.TonePlayer;

public final class VolumeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final SoundSettingsActivity activity;

    public VolumeSeekBarListener(SoundSettingsActivity soundSettingsActivity) {
        this.activity = soundSettingsActivity;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar seekBar, int i, boolean z) {
        // Only user drags are saved; progress set from code is ignored. Progress is divided by
        // 100, so 45 is stored as 0.45.
        if (z) {
            SoundSettingsActivity soundSettingsActivity = this.activity;
            Intrinsics.checkNotNullParameter(soundSettingsActivity, "ctx");
            soundSettingsActivity.getSharedPreferences("sounds", 0).edit().putFloat("volume", ((float) i) / 100.0f).apply();
        }
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStopTrackingTouch(SeekBar seekBar) {
        SoundType soundType = SoundType.MESSAGE;
        SoundSettingsActivity soundSettingsActivity = this.activity;
        Intrinsics.checkNotNullParameter(soundSettingsActivity, "ctx");
        Intrinsics.checkNotNullParameter(soundType, "e");
        // The volume is read back from preferences, defaulting to 0.9 when none is stored. Every
        // release of the bar starts a new thread.
        float f = soundSettingsActivity.getSharedPreferences("sounds", 0).getFloat("volume", 0.9f);
        // Plays a preview tone at the chosen volume.
        Thread thread = new Thread(new TonePlayer(soundType, f));
        thread.start();
    }
}
