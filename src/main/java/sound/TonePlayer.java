/*
 * Runnable that plays one sound once. It synthesizes the samples, loads them into a static
 * AudioTrack, sets a clamped volume, then waits out the playback and releases the track. It runs
 * on its own thread because it sleeps for the length of the sound.
 */
package sound;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;

public final class TonePlayer implements Runnable {
    public final SoundType sound;
    public final float volume;

    public TonePlayer(SoundType soundType, float volume) {
        this.sound = soundType;
        this.volume = volume;
    }

    @Override
    public final void run() {
        short[] samples;
        AudioTrack audioTrack;
        float clamped;
        SoundType soundType = this.sound;
        try {
            // If building or filling the track fails, the error is ignored and nothing plays.
            samples = SoundPlayer.buildSamples(soundType.tones);
            // Alarm sounds use alarm usage, and others use notification usage. The buffer is sized
            // at two bytes per 16-bit mono sample, and static mode needs the whole sound written
            // before play.
            AudioTrack track = new AudioTrack.Builder().setAudioAttributes(new AudioAttributes.Builder().setUsage(soundType.alarm ? AudioAttributes.USAGE_ALARM : AudioAttributes.USAGE_NOTIFICATION_EVENT).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build()).setAudioFormat(new AudioFormat.Builder().setSampleRate(22050).setEncoding(AudioFormat.ENCODING_PCM_16BIT).setChannelMask(AudioFormat.CHANNEL_OUT_MONO).build()).setTransferMode(AudioTrack.MODE_STATIC).setBufferSizeInBytes(samples.length * 2).build();
            track.write(samples, 0, samples.length);
            audioTrack = track;
        } catch (Throwable error) {
            return;
        }
        try {
            float requested = this.volume;
            // Keeps the volume within 0.05 to 1.0. A stored 0.0 still plays at 0.05, and 1.3 is
            // capped at 1.0.
            if (requested < 0.05f) {
                clamped = 0.05f;
            } else if (requested > 1.0f) {
                clamped = 1.0f;
            } else {
                clamped = requested;
            }
            audioTrack.setVolume(clamped);
            audioTrack.play();
            // Waits for the sound's length plus 100 ms before releasing the track. For example,
            // 5512 samples wait 5512000 / 22050 = 249 ms, plus 100.
            Thread.sleep((samples.length * 1000L) / 22050 + 100);
            audioTrack.release();
        } catch (Throwable ignored) {
        }
    }
}
