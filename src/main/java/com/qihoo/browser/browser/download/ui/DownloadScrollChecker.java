/*
 * Decides whether a RecyclerView target is scrolled to its start or its end, so the inherited
 * ScrollTouchHelper logic can react to overscroll. Both checks read the adapter and a
 * DownloadLayoutManager. A list with more items than attached children is judged by completely
 * visible positions. A list whose items are all attached is judged by the first child's decorated
 * top. A target that is not a RecyclerView, or has no adapter, layout manager or items, counts as
 * neither at start nor at end.
 */
package com.qihoo.browser.browser.download.ui;

import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.qihoo.browser.coffer.ScrollTouchHelper;

public class DownloadScrollChecker extends ScrollTouchHelper {

    public DownloadScrollChecker(View target, @IdRes int nestedTargetId, @Nullable OverscrollListener listener) {
        super(target, nestedTargetId, listener);
    }

    /**
     * Passes View.NO_ID as the nested target id.
     */
    public static ScrollTouchHelper create(final View target, @Nullable OverscrollListener listener) {
        return create(target, View.NO_ID, listener);
    }

    public static ScrollTouchHelper create(View target, @IdRes int nestedTargetId, @Nullable OverscrollListener listener) {
        return new DownloadScrollChecker(target, nestedTargetId, listener);
    }

    @Override
    protected boolean isAtEnd() {
        boolean atEnd = false;
        if (target instanceof RecyclerView) {
            final RecyclerView recyclerView = (RecyclerView) target;
            final RecyclerView.Adapter adapter = recyclerView.getAdapter();
            // The cast assumes the RecyclerView uses DownloadLayoutManager. Any other layout
            // manager throws ClassCastException here.
            final DownloadLayoutManager layoutManager = (DownloadLayoutManager) (recyclerView.getLayoutManager());
            if (adapter == null || layoutManager == null) {
                return false;
            }
            int itemCount = adapter.getItemCount();
            int childCount = layoutManager.getChildCount();
            if (adapter.getItemCount() > 0) {
                // More items than attached children: the end is reached when the last completely
                // visible position is the last index. For example, with 20 items and 8 children,
                // this is true only when position 19 is fully shown.
                if (itemCount > childCount) {
                    final int lastCompletelyVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                    atEnd = (lastCompletelyVisibleItemPosition == adapter.getItemCount() - 1);
                } else {
                    // All items are attached. The end then needs the first child's decorated top
                    // plus getScrollOffset() to be at most 0, and the last item completely
                    // visible. For example, a top of -30 with an offset of 10 gives -20, which
                    // counts if the last item is fully shown.
                    final View child = layoutManager.getChildAt(0);
                    if (child != null) {
                        int top = layoutManager.getDecoratedTop(child);
                        final int lastCompletelyVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                        boolean atBottom = (lastCompletelyVisibleItemPosition == adapter.getItemCount() - 1);
                        if (top + layoutManager.getScrollOffset() <= 0 && atBottom) {
                            atEnd = true;
                        }
                    }
                }
            }
        }
        return atEnd;
    }

    @Override
    protected boolean isAtStart() {
        boolean atStart = false;
        if (target instanceof RecyclerView) {
            final RecyclerView recyclerView = (RecyclerView) target;
            final RecyclerView.Adapter adapter = recyclerView.getAdapter();
            final DownloadLayoutManager layoutManager = (DownloadLayoutManager) (recyclerView.getLayoutManager());
            if (adapter == null || layoutManager == null) {
                return false;
            }
            int itemCount = adapter.getItemCount();
            int childCount = layoutManager.getChildCount();
            if (adapter.getItemCount() > 0) {
                // Overflowing list: at start only when position 0 is completely visible. For
                // example, with 20 items and 8 children, a first completely visible position of 1
                // returns false.
                if (itemCount > childCount) {
                    final int firstCompletelyVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                    atStart = (firstCompletelyVisibleItemPosition == 0);
                } else {
                    // All items are attached: at start when the first child's decorated top is 0
                    // or more. Unlike isAtEnd, no scroll offset is added.
                    final View child = layoutManager.getChildAt(0);
                    if (child != null) {
                        int top = layoutManager.getDecoratedTop(child);
                        atStart = (top >= 0);
                    }
                }
            }
        }
        return atStart;
    }
}
