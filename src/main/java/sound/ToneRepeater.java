package sound;

import android.content.Context;
import android.os.Handler;

/**
 * Replays a sound every intervalMs while it is still the repeating sound and the repeat deadline has
 * not passed. Otherwise it stops rescheduling itself.
 */
public final class ToneRepeater implements Runnable {
    public final SoundType sound;
    public final Context context;
    public final long intervalMs;

    public ToneRepeater(long intervalMs, SoundType soundType, Context context) {
        this.sound = soundType;
        this.context = context;
        this.intervalMs = intervalMs;
    }

    @Override
    public final void run() {
        // Both conditions are rechecked on every tick, so changing repeatingSound or letting
        // repeatUntil lapse ends the loop.
        if (SoundPlayer.repeatingSound == this.sound && System.currentTimeMillis() <= SoundPlayer.repeatUntil) {
            // Volume is reread on each repeat, so a change applies to the next tone. It defaults
            // to 0.9.
            new Thread(new TonePlayer(this.sound, this.context.getSharedPreferences("sounds", Context.MODE_PRIVATE).getFloat("volume", 0.9f))).start();
            SoundPlayer.vibrate(this.context, this.sound.pattern);
            SoundPlayer.handler.postDelayed(this, this.intervalMs);
        }
    }
}
