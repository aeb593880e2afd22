package com.qihoo.browser.coffer;

import android.view.MotionEvent;
import android.view.View;

/** Touch handling of the settings pages' scroll views: the top shadow follows the drag. */
public class ScrollTouchHelper {

    /**
     * A listener for scrollView's own touches: while dragging, the shadow shows once the content
     * has moved; shadowView, when it is a View, is shown and hidden with it. Never consumes the touch.
     */
    public static View.OnTouchListener createTouchListener(ScrollViewWithShadow scrollView, Object shadowView) {
        if (scrollView == null) return null;
        return (v, event) -> {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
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
