/*
 * Plays short synthesized alert sounds with optional vibration. play applies a per-sound minimum
 * interval, then starts a TonePlayer on a new thread. TonePlayer turns the sound's tones into
 * 16-bit mono samples at 22050 Hz using buildSamples. The static handler, repeatingSound and
 * repeatUntil are shared with ToneRepeater, which re-posts itself on the main looper for as long
 * as they allow.
 */
package sound;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class SoundPlayer {
    public static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Maps each sound type to the wall-clock time it last played, for throttling in play.
     */
    public static final HashMap<SoundType, Long> lastPlayedAt = new HashMap<>();
    public static volatile SoundType repeatingSound = null;
    public static long repeatUntil = 0;

    public static void play(long minIntervalMs, SoundType soundType, Context context) {
        if (SoundLayer.shouldPlay(context, soundType)) {
            long currentTimeMillis = System.currentTimeMillis();
            // Throttling applies only when minIntervalMs is positive. With an interval of 2000 and
            // a last play at 10000, a call at 11500 returns early because 1500 < 2000. A sound
            // never played counts as played at time 0.
            if (minIntervalMs > 0) {
                Long lastPlayed = lastPlayedAt.get(soundType);
                if (currentTimeMillis - (lastPlayed != null ? lastPlayed.longValue() : 0L) < minIntervalMs) {
                    return;
                }
            }
            // The timestamp is written only when the sound actually plays, so skipped calls do not
            // extend the quiet period.
            lastPlayedAt.put(soundType, currentTimeMillis);
            // Volume comes from the "sounds" preferences, with a default of 0.9. Synthesis and
            // playback run on a new thread, so this call does not block.
            new Thread(new TonePlayer(soundType, context.getSharedPreferences("sounds", Context.MODE_PRIVATE).getFloat("volume", 0.9f))).start();
            vibrate(context, soundType.pattern);
        }
    }

    public static short[] buildSamples(List<Tone> tones) {
        Iterator<Tone> iterator = tones.iterator();
        int total = 0;
        while (iterator.hasNext()) {
            Tone tone = iterator.next();
            // Sizes the buffer by tone length plus gap. A tone of 200 ms with a 50 ms gap adds 250
            // * 22050 / 1000 = 5512 samples after integer truncation.
            total += ((tone.durationMs + tone.gapMs) * 22050) / 1000;
        }
        short[] samples = new short[total];
        Iterator<Tone> toneIterator = tones.iterator();
        int position = 0;
        while (toneIterator.hasNext()) {
            Tone tone = toneIterator.next();
            // The tone and its gap are truncated separately, and the two parts never add up to
            // more than the truncated total. For 200 and 50 ms this gives 4410 + 1102 <= 5512, so
            // position stays inside the array.
            int toneSamples = (tone.durationMs * 22050) / 1000;
            double phase = 0.0d;
            for (int sampleIndex = 0; sampleIndex < toneSamples; sampleIndex++) {
                // frequency sweeps linearly from fromHz to toHz over the tone
                phase += ((tone.toHz - tone.fromHz) * (double) sampleIndex / toneSamples + tone.fromHz) * 6.283185307179586d / 22050.0d;
                // Fades in over the first 220.5 samples (10 ms) and out over the last 441 samples
                // (20 ms), and stays at 1 in between. This avoids clicks at the tone edges.
                double envelope = Math.min(1.0d, Math.min(sampleIndex / 220.5d, (toneSamples - sampleIndex) / 441.0d));
                int nextPosition = position + 1;
                // Peak amplitude is 0.85 of Short.MAX_VALUE, which leaves headroom below clipping.
                samples[position] = (short) (Math.sin(phase) * envelope * 0.85d * Short.MAX_VALUE);
                position = nextPosition;
            }
            // Skips the gap without writing. The array starts zeroed, so the gap stays silent.
            position += (tone.gapMs * 22050) / 1000;
        }
        return samples;
    }

    public static void vibrate(Context context, long[] pattern) {
        // Vibration is on unless the "vibration" preference in "sounds" is false.
        if (!context.getSharedPreferences("sounds", Context.MODE_PRIVATE).getBoolean("vibration", true)) {
            return;
        }
        Vibrator vibrator = context.getSystemService(Vibrator.class);
        if (vibrator != null) {
            // A repeat index of -1 plays the pattern once without looping.
            vibrator.vibrate(VibrationEffect.createWaveform(pattern, -1));
        }
    }
}
