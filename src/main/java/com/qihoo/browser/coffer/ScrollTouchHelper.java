/*
 * Works as an OnTouchListener that stays out of ordinary scrolling. It returns true only for moves
 * that pull the target past an end, and false otherwise, so the view still scrolls itself. The
 * pull is measured from the down point on screen, halved, applied as translationY and reported to
 * one listener. On release or cancel the target slides back over 200 ms and the listener hears 0.
 * createTouchListener builds a separate listener that drives ScrollViewWithShadow's shadow.
 */
package com.qihoo.browser.coffer;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch handling of the settings pages' scroll views (the top shadow follows the drag), and of the
 * lists: pulled past either end, a list follows the finger by half the distance, tells its listener
 * (a divider decoration, a shadow) and springs back when let go.
 */
public class ScrollTouchHelper implements View.OnTouchListener {

    /** Hears how far the list is pulled past its end (negative: past the bottom). */
    public interface OverscrollListener {
        void onOverscroll(float delta);
    }

    protected View target;
    protected int nestedTargetId;
    /**
     * Only one listener is held. Each of the set and add methods below replaces it rather than
     * adding another.
     */
    private OverscrollListener listener;
    private float lastY;
    private boolean dragging;

    public ScrollTouchHelper(View target, int nestedTargetId, OverscrollListener listener) {
        this.target = target;
        this.nestedTargetId = nestedTargetId;
        this.listener = listener;
    }

    public static ScrollTouchHelper create(View target, OverscrollListener listener) {
        return new ScrollTouchHelper(target, View.NO_ID, listener);
    }

    public static ScrollTouchHelper attach(View target, OverscrollListener listener) {
        ScrollTouchHelper helper = create(target, listener);
        target.setOnTouchListener(helper);
        return helper;
    }

    public void setOverscrollListener(OverscrollListener listener) { this.listener = listener; }

    public void setItemDecoration(OverscrollListener listener) { setOverscrollListener(listener); }

    public void addItemDecoration(OverscrollListener listener) { setOverscrollListener(listener); }

    public void addDecoration(OverscrollListener listener) { setOverscrollListener(listener); }

    public void addDecor(OverscrollListener listener) { setOverscrollListener(listener); }

    public void setCallback(OverscrollListener listener) { setOverscrollListener(listener); }

    public void bindDecoration(OverscrollListener listener) { setOverscrollListener(listener); }

    /**
     * canScrollVertically(-1) being false means the content cannot move further toward its top.
     * Subclasses may override these checks.
     */
    protected boolean isAtStart() { return !target.canScrollVertically(-1); }

    protected boolean isAtEnd() { return !target.canScrollVertically(1); }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because the target moves under the finger; a y
                // relative to the view would shift as translationY changes.
                lastY = event.getRawY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Measured from the down point, not the last move, so the translation tracks the
                // whole pull. For example, a 120 px pull down at the top shifts the list by 60 px
                // and reports 60.
                float dy = event.getRawY() - lastY;
                if ((dy > 0 && isAtStart()) || (dy < 0 && isAtEnd())) {
                    dragging = true;
                    target.setTranslationY(dy / 2);
                    if (listener != null) listener.onOverscroll(dy / 2);
                    // Consuming these moves keeps the target from scrolling its content while it
                    // is shifted.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a gesture that pulled past an end springs back, so plain taps and scrolls
                // send no 0 to the listener.
                if (dragging) {
                    target.animate().translationY(0).setDuration(200).start();
                    if (listener != null) listener.onOverscroll(0);
                    dragging = false;
                }
                break;
        }
        return false;
    }

    /**
     * A listener for scrollView's own touches: while dragging, the shadow shows once the content
     * has moved; shadowView, when it is a View, is shown and hidden with it. Never consumes the touch.
     */
    public static View.OnTouchListener createTouchListener(ScrollViewWithShadow scrollView, Object shadowView) {
        // A null scroll view gives a null listener, which setOnTouchListener takes as clearing any
        // listener.
        if (scrollView == null) return null;
        return (v, event) -> {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // A scrollY above 0 means the content has moved up under the top edge. Down events
                // are skipped, since a touch alone does not move the content.
                boolean visible = scrollView.getScrollY() > 0;
                scrollView.setShadowVisible(visible);
                if (shadowView instanceof View) ((View) shadowView).setVisibility(visible ? View.VISIBLE : View.GONE);
            }
            return false;
        };
    }

    /** The callers' other name for createTouchListener. */
    public static View.OnTouchListener createOnTouchListener(ScrollViewWithShadow scrollView, Object shadowView) {
        return createTouchListener(scrollView, shadowView);
    }
}
