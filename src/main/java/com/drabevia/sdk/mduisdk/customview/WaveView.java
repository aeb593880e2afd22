/*
 * Animates concentric rings. Each ring is stored only as its start time, and onDraw turns elapsed
 * time into a radius and an alpha. onDraw also drops finished rings and keeps redrawing while any
 * remain. start runs a self-rescheduling Runnable that adds rings until stop clears running.
 */
package com.drabevia.sdk.mduisdk.customview;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/** Rings growing from the centre and fading, a new one every duration/3 while started. */
public class WaveView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Start timestamps in ms, oldest first; entries are removed in onDraw once a full duration has
     * passed.
     */
    private final java.util.List<Long> rings = new java.util.ArrayList<>();
    private TimeInterpolator interpolator = new LinearInterpolator();
    private float initialRadius;
    private long duration = 2000;
    private boolean running;

    private final Runnable addRing = new Runnable() {
        @Override
        public void run() {
            if (!running) return;
            rings.add(System.currentTimeMillis());
            invalidate();
            // The interval is duration/3, so about three rings are alive at once. duration is read
            // on every run, so a change applies from the next ring.
            postDelayed(this, duration / 3);
        }
    };

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInitialRadius(float radius) {
        initialRadius = radius;
    }

    public void setDuration(long ms) {
        duration = ms;
    }

    public void setStyle(Paint.Style style) {
        paint.setStyle(style);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setInterpolator(TimeInterpolator i) {
        interpolator = i;
    }

    public void start() {
        if (!running) {
            running = true;
            addRing.run();
        }
    }

    public void stop() {
        // Only stops new rings; existing ones finish growing, and the redraw loop then ends by
        // itself.
        running = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long now = System.currentTimeMillis();
        float max = Math.min(getWidth(), getHeight()) / 2f;
        java.util.Iterator<Long> it = rings.iterator();
        while (it.hasNext()) {
            // Progress from 0 to 1. For example, with duration 2000, a ring aged 500 ms gives t =
            // 0.25.
            float t = (now - it.next()) / (float) duration;
            if (t >= 1) {
                it.remove();
                continue;
            }
            float f = interpolator.getInterpolation(t);
            paint.setAlpha((int) (255 * (1 - f)));
            // The radius grows from initialRadius to half the shorter side as f goes from 0 to 1,
            // while alpha falls from 255 to 0.
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, initialRadius + f * (max - initialRadius), paint);
        }
        // Redraws about every 16 ms while rings remain, and stops once the list is empty.
        if (!rings.isEmpty()) postInvalidateDelayed(16);
    }
}
