/*
 * Volume slider handler for sound settings that keeps the "volume" float in the "sounds"
 * preferences and plays a preview tone when the user lets go.
 */
package app.tasks;

import android.content.Context;
import android.os.Handler;
import android.widget.SeekBar;

import pl.sybebex.sartrack.ui.SoundSettingsActivity;
import sound.SoundPlayer;
import sound.SoundType;
import sound.TonePlayer;

public final class VolumeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final SoundSettingsActivity activity;

    public VolumeSeekBarListener(SoundSettingsActivity activity) {
        this.activity = activity;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only changes made by the user are saved, with progress divided by 100, so progress 75 is
        // stored as 0.75.
        if (fromUser) {
            SoundSettingsActivity soundSettingsActivity = this.activity;
            soundSettingsActivity.getSharedPreferences("sounds", Context.MODE_PRIVATE).edit().putFloat("volume", ((float) progress) / 100.0f).apply();
        }
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStopTrackingTouch(SeekBar seekBar) {
        SoundType soundType = SoundType.MESSAGE;
        SoundSettingsActivity soundSettingsActivity = this.activity;
        // Reads back the saved value, defaulting to 0.9 if none was stored, and plays the MESSAGE
        // sound on a new thread instead of the UI thread.
        float volume = soundSettingsActivity.getSharedPreferences("sounds", Context.MODE_PRIVATE).getFloat("volume", 0.9f);
        // Plays a preview tone at the chosen volume.
        Thread thread = new Thread(new TonePlayer(soundType, volume));
        thread.start();
    }
}
