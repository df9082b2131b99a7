/*
 * Drives SosButton's hold from its shared fields. A pressStartMs of 0 means no press, so a run
 * returns at once after release or reset, which ends the repost chain.
 */
package listeners;

import android.os.SystemClock;
import android.view.HapticFeedbackConstants;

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
        if (button.pressStartMs == 0L) {
            return;
        }
        // Elapsed uptime over holdMs, clamped at 1; holdMs 3000 with 1500 ms elapsed gives 0.5.
        button.progress = Math.min(1.0F, (float) (SystemClock.uptimeMillis() - button.pressStartMs) / (float) button.holdMs);
        button.invalidate();
        if (button.progress >= 1.0F) {
            // Zeroed before onTriggered runs, so any queued frame returns at once and the trigger
            // fires once per hold.
            button.pressStartMs = 0L;
            button.progress = 0.0F;
            button.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            button.invalidate();
            if (button.onTriggered != null) {
                button.onTriggered.invoke();
            }
        } else {
            button.postOnAnimation(this);
        }
    }
}
