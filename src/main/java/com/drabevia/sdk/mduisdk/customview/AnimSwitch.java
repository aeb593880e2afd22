/*
 * Draws a pill-shaped toggle whose knob slides between its two ends. A click flips checked at once
 * and animates a 0-to-1 position, which onDraw maps onto the track.
 */
package com.drabevia.sdk.mduisdk.customview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** An on/off switch; a click toggles it, the knob sliding over. */
public class AnimSwitch extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean checked;
    /**
     * Knob offset from 0 (left) to 1 (right); it lags behind checked while the 200 ms animation
     * runs.
     */
    private float position;

    public AnimSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    public boolean performClick() {
        checked = !checked;
        // The animation starts from the current position, not from an end, so a second click
        // mid-slide reverses from wherever the knob is.
        ValueAnimator animator = ValueAnimator.ofFloat(position, checked ? 1f : 0f).setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                position = (float) a.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight(), w = getWidth();
        paint.setColor(checked ? Color.parseColor("#4CD964") : Color.LTGRAY);
        canvas.drawRoundRect(new RectF(0, 0, w, h), h / 2, h / 2, paint);
        paint.setColor(Color.WHITE);
        // The knob's centre x runs from h/2 to w - h/2. For example, w=100, h=40 and position 0.5
        // give x = 20 + 0.5*60 = 50. The radius sits 4 px inside the track edge.
        canvas.drawCircle(h / 2 + position * (w - h), h / 2, h / 2 - 4, paint);
    }
}
