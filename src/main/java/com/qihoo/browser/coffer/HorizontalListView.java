/*
 * Places every view of an adapter side by side in one LinearLayout inside a HorizontalScrollView,
 * with no recycling. Each data change removes and rebuilds every child. Each child gets its own
 * click listener that reports its position. setSelection, getItemCount and getItemView read the
 * children as last built, so they match the adapter only after the last fill.
 */
package com.qihoo.browser.coffer;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/** A row of an adapter's views that scrolls sideways (the picker's breadcrumb). */
public class HorizontalListView extends HorizontalScrollView {
    private final LinearLayout row;
    private ListAdapter adapter;
    private AdapterView.OnItemClickListener listener;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        addView(row);
    }

    public void setAdapter(ListAdapter adapter) {
        // Unregistering from the old adapter keeps it from rebuilding this row after it has been
        // replaced.
        if (this.adapter != null) this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        fill();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.listener = listener;
    }

    private void fill() {
        row.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            // convertView is always null, so the adapter inflates a fresh view for each item.
            View child = adapter.getView(i, null, row);
            child.setOnClickListener(v -> {
                // The AdapterView argument is null and the id equals the position, so listeners
                // should rely on the position only.
                if (listener != null) listener.onItemClick(null, v, position, position);
            });
            row.addView(child);
        }
    }

    /** Scrolls so that the item at position shows. */
    public void setSelection(int position) {
        if (position >= 0 && position < row.getChildCount()) smoothScrollTo(row.getChildAt(position).getLeft(), 0);
    }

    public int getItemCount() {
        return row.getChildCount();
    }

    public View getItemView(int position) {
        return row.getChildAt(position);
    }
}
