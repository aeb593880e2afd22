/*
 * Moves the image up to 12 px and back in an endless 800 ms cycle. The animator is built on the
 * first start and reused, and start does nothing while it is already running. stop cancels it and
 * puts the image back at rest, so a stopped view is never left partway up. The other start and
 * stop methods are the same calls under other names.
 */
package com.qihoo.browser.coffer;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.truefruit.browser.R;

/** The empty-list picture, gently bobbing while it shows. */
public class EmptyAnimView extends ImageView {
    private ObjectAnimator animator;

    public EmptyAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.drawable.a_w);
    }

    public void start() {
        if (animator == null) {
            animator = ObjectAnimator.ofFloat(this, "translationY", 0f, -12f);
            animator.setDuration(800);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.setRepeatCount(ValueAnimator.INFINITE);
        }
        if (!animator.isStarted()) animator.start();
    }

    public void stop() {
        if (animator != null) animator.cancel();
        setTranslationY(0f);
    }

    public boolean isRunning() {
        return animator != null && animator.isStarted();
    }

    public void startAnim() { start(); }

    public void stopAnim() { stop(); }

    public void startAnimation() { start(); }

    public void stopAnimation() { stop(); }
}
