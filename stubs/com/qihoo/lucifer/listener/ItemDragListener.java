// Stand-in for the vendor's RecyclerView adapter library (com.qihoo.lucifer): told of each reordering step of a drag.
package com.qihoo.lucifer.listener;

import android.support.v7.widget.RecyclerView;

public interface ItemDragListener {
    void onItemMove(RecyclerView.ViewHolder sourceViewHolder, int from, RecyclerView.ViewHolder targetViewHolder, int to);
}
