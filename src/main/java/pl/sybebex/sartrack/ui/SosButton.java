/*
 * Draws a press-and-hold SOS control: a dark rounded bar, a bright copy of it clipped to the
 * progress fraction of the width, and centered text that counts down the remaining hold time.
 * Touch-down records the start time, gives long-press haptic feedback and posts holdRunnable for
 * the next animation frame. Release or cancel zeroes pressStartMs and progress and redraws.
 * progress drives every drawn frame, and onTriggered is exposed through its getter and setter for
 * the owner to set.
 */
package pl.sybebex.sartrack.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import listeners.AnimationStep;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

public final class SosButton extends View {
    /**
     * Hold length in milliseconds, 2000 by default; it scales the countdown text.
     */
    public long holdMs;
    public Function0<Unit> onTriggered;
    /**
     * uptimeMillis at touch-down; it is 0 after release or cancel.
     */
    public long pressStartMs;
    /**
     * Fraction of the hold completed; any value above 0 switches the view to the filled bar and
     * the countdown.
     */
    public float progress;
    public final AnimationStep holdRunnable;
    public final Paint idlePaint;
    public final Paint holdPaint;
    public final Paint textPaint;
    public final RectF bounds;

    public SosButton(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        this.holdMs = 2000L;

        Paint idlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        idlePaint.setColor(Color.parseColor("#7F1D1D"));
        this.idlePaint = idlePaint;

        Paint holdPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        holdPaint.setColor(Color.parseColor("#FF1744"));
        this.holdPaint = holdPaint;

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
        this.textPaint = textPaint;

        this.bounds = new RectF();

        this.setClickable(true);
        this.setContentDescription("SOS – przytrzymaj 2 sekundy");

        this.holdRunnable = new AnimationStep(8, this);
    }

    public final long getHoldMs() {
        return this.holdMs;
    }

    public final void setHoldMs(long ms) {
        this.holdMs = ms;
    }

    public final Function0<Unit> getOnTriggered() {
        return this.onTriggered;
    }

    public final void setOnTriggered(Function0<Unit> cb) {
        this.onTriggered = cb;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        // Corners use a quarter of the height, so a button 120 px tall gets a 30 px radius.
        float radius = (float)this.getHeight() / 4.0F;
        this.bounds.set(0.0F, 0.0F, (float)this.getWidth(), (float)this.getHeight());
        canvas.drawRoundRect(this.bounds, radius, radius, this.idlePaint);
        if (this.progress > 0.0F) {
            canvas.save();
            // Clipping the full rounded shape keeps the left corners round; at width 400 and
            // progress 0.25 the first 100 px are bright.
            canvas.clipRect(0.0F, 0.0F, (float)this.getWidth() * this.progress, (float)this.getHeight());
            canvas.drawRoundRect(this.bounds, radius, radius, this.holdPaint);
            canvas.restore();
        }

        // Text is 32 % of the height, so it scales with the view.
        this.textPaint.setTextSize((float)this.getHeight() * 0.32F);
        String label;
        // With holdMs 2000 and progress 0.25 the remaining time is 0.75 × 2000 / 1000 = 1.5
        // seconds.
        if (this.progress > 0.0F) {
            // remaining hold time in seconds
            label = "SOS… " + String.format("%.1f", (1 - this.progress) * (float)this.holdMs / 1000.0F) + " s";
        } else {
            label = "SOS – PRZYTRZYMAJ";
        }

        float cx = (float)this.getWidth() / 2.0F;
        // ascent is negative and descent positive, so subtracting half their sum moves the
        // baseline down to center the glyphs; ascent −30 and descent 8 put it 11 px below the
        // middle.
        float cy = (float)this.getHeight() / 2.0F - (this.textPaint.ascent() + this.textPaint.descent()) / (float)2;
        canvas.drawText(label, cx, cy, this.textPaint);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        switch(event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            this.pressStartMs = SystemClock.uptimeMillis();
            this.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            // holdRunnable runs on the next animation frame.
            this.postOnAnimation(this.holdRunnable);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            this.pressStartMs = 0L;
            this.progress = 0.0F;
            this.invalidate();
            // A click is reported only on release, never on cancel.
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                super.performClick();
            }
        }

        // Every event is consumed, moves included, so the view keeps receiving the gesture through
        // release; moves change nothing here.
        return true;
    }
}
