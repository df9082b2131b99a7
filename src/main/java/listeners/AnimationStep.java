package listeners;

import android.os.SystemClock;

import pl.sybebex.sartrack.ui.SosButton;

/**
 * One frame of the SOS hold: grows the fill, and once the hold time has passed fires the trigger
 * and resets the button. Reposts itself while the press lasts.
 */
public final class AnimationStep implements Runnable {
    // The compiler's number for this step among the app's small lambdas; SosButton's is 8.
    public final int kind;
    public final SosButton button;

    public AnimationStep(int kind, SosButton button) {
        this.kind = kind;
        this.button = button;
    }

    @Override
    public void run() {
        SosButton b = this.button;
        if (b.pressStartMs == 0L) {
            return;
        }
        b.progress = Math.min(1.0F, (float) (SystemClock.uptimeMillis() - b.pressStartMs) / (float) b.holdMs);
        b.invalidate();
        if (b.progress >= 1.0F) {
            b.pressStartMs = 0L;
            b.progress = 0.0F;
            b.performHapticFeedback(0);
            b.invalidate();
            if (b.onTriggered != null) {
                b.onTriggered.invoke();
            }
        } else {
            b.postOnAnimation(this);
        }
    }
}
