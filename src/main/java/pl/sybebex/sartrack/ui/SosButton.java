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
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;

/**
 * A button that must be held rather than tapped. The fill grows left to right while it is held.
 */
public final class SosButton extends View {
    public long holdMs;
    public Function0<Unit> onTriggered;
    public long pressStartMs;
    public float progress;
    public final AnimationStep holdRunnable;
    public final Paint idlePaint;
    public final Paint holdPaint;
    public final Paint textPaint;
    public final RectF progressRect;

    public SosButton(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        // Matches the two seconds in the content description. setHoldMs does not update that text.
        this.holdMs = 2000L;

        Paint idlePaint = new Paint(1);
        idlePaint.setColor(Color.parseColor("#7F1D1D"));
        this.idlePaint = idlePaint;

        Paint holdPaint = new Paint(1);
        holdPaint.setColor(Color.parseColor("#FF1744"));
        this.holdPaint = holdPaint;

        Paint textPaint = new Paint(1);
        textPaint.setColor(-1);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
        this.textPaint = textPaint;

        this.progressRect = new RectF();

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
    public final void onDraw(Canvas c) {
        Intrinsics.checkNotNullParameter(c, "c");
        // Corner radius is a quarter of the height.
        float radius = (float)this.getHeight() / 4.0F;
        this.progressRect.set(0.0F, 0.0F, (float)this.getWidth(), (float)this.getHeight());
        c.drawRoundRect(this.progressRect, radius, radius, this.idlePaint);
        if (this.progress > 0.0F) {
            c.save();
            // Clips the highlight to the held fraction of the width, e.g. progress 0.5 on a 400 px
            // view fills 200 px.
            c.clipRect(0.0F, 0.0F, (float)this.getWidth() * this.progress, (float)this.getHeight());
            c.drawRoundRect(this.progressRect, radius, radius, this.holdPaint);
            c.restore();
        }

        this.textPaint.setTextSize((float)this.getHeight() * 0.32F);
        String label;
        if (this.progress > 0.0F) {
            // remaining hold time in seconds
            Object[] args = new Object[]{Float.valueOf((1 - this.progress) * (float)this.holdMs / 1000.0F)};
            label = "SOS… " + String.format("%.1f", Arrays.copyOf(args, args.length)) + " s";
        } else {
            label = "SOS – PRZYTRZYMAJ";
        }

        float cx = (float)this.getWidth() / 2.0F;
        // ascent is negative, so this shifts the baseline down to centre the text vertically.
        float cy = (float)this.getHeight() / 2.0F - (this.textPaint.ascent() + this.textPaint.descent()) / (float)2;
        c.drawText(label, cx, cy, this.textPaint);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent e) {
        Intrinsics.checkNotNullParameter(e, "e");
        switch(e.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // The press start is measured on the uptime clock, which does not jump with wall-clock
            // changes.
            this.pressStartMs = SystemClock.uptimeMillis();
            this.performHapticFeedback(0);
            this.postOnAnimation(this.holdRunnable);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // 0 marks no press in progress. Release or cancel clears any partial fill.
            this.pressStartMs = 0L;
            this.progress = 0.0F;
            this.invalidate();
            // 1 is ACTION_UP. A click is reported only on release, never on cancel.
            if (e.getActionMasked() == 1) {
                super.performClick();
            }
        }

        // Consuming every event, including DOWN, keeps the later UP and CANCEL events coming to
        // this view.
        return true;
    }
}
