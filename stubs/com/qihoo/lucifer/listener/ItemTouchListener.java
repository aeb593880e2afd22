// Stand-in for the vendor's RecyclerView adapter library (com.qihoo.lucifer): what a drag may drop onto.
package com.qihoo.lucifer.listener;

import android.support.v7.widget.RecyclerView;

public interface ItemTouchListener {
    /** true: the row at "to" takes the dragged row in (it is not reordered past it). */
    boolean canMoveTo(RecyclerView.ViewHolder source, int from, int to);

    /** The dragged row was dropped onto the row at targetPosition. */
    void onMoved(int sourcePosition, int targetPosition);

    void onSwiped(int position);
}
