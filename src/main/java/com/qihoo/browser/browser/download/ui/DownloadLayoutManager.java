/*
 * A vertical linear layout manager that can be frozen while an edit drag runs, and that reports a
 * scroll offset worked out from the first visible row.
 */
package com.qihoo.browser.browser.download.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/** The download lists' vertical layout; knows how far it has scrolled and can stop scrolling (edit drags). */
public class DownloadLayoutManager extends LinearLayoutManager {
    private final int headerHeight;
    private boolean scrollEnabled = true;

    public DownloadLayoutManager(RecyclerView recyclerView, int headerHeight) {
        super(recyclerView.getContext());
        this.headerHeight = headerHeight;
    }

    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    @Override
    public boolean canScrollVertically() {
        // Scrolling needs both this flag and the parent's answer, so while the flag is off the
        // list ignores vertical scroll gestures.
        return scrollEnabled && super.canScrollVertically();
    }

    /** Pixels scrolled from the top of the list (the big header counts as headerHeight). */
    public int getScrollOffset() {
        int first = findFirstVisibleItemPosition();
        if (first < 0 || getChildCount() == 0) return 0;
        int top = getDecoratedTop(getChildAt(0));
        // With the header first, the offset is minus its top, so top -40 gives 40. Past the header
        // it is headerHeight minus the first child's top, so headerHeight 200 and top -30 give
        // 230.
        return first == 0 ? -top : headerHeight - top;
    }
}
