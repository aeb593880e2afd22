package com.qihoo.browser.coffer;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

/** Touch handling of the settings pages' scroll views: the top shadow follows the drag. */
public class ScrollTouchHelper implements View.OnTouchListener {
    /** Told how far a list is pulled past its top. */
    public interface OverscrollListener {
        void onOverscroll(float delta);
    }

    private RecyclerView list;
    private OverscrollListener decoration;
    private float downY = -1;

    /** A touch listener for a list: pulled down at its top, the list follows the finger by half and springs back. */
    public static ScrollTouchHelper create(RecyclerView list, Object shadowView) {
        ScrollTouchHelper helper = new ScrollTouchHelper();
        helper.list = list;
        return helper;
    }

    public void bindDecoration(OverscrollListener decoration) {
        this.decoration = decoration;
    }

    public void setItemDecoration(OverscrollListener decoration) {
        bindDecoration(decoration);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (downY < 0) downY = event.getY();
                float delta = (event.getY() - downY) / 2;
                if (delta > 0 && !list.canScrollVertically(-1)) {
                    list.setTranslationY(delta);
                    if (decoration != null) decoration.onOverscroll(delta);
                }
                break;
            default:
                downY = -1;
                list.setTranslationY(0);
                if (decoration != null) decoration.onOverscroll(0);
        }
        return false;
    }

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
