// Stand-in for the vendor's RecyclerView adapter library (com.qihoo.lucifer): the ItemTouchHelper callback of a
// CheckableAdapter. A row dragged over a row the listener accepts is dropped into it; otherwise rows swap places.
package com.qihoo.lucifer.drag;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.qihoo.lucifer.CheckableAdapter;
import com.qihoo.lucifer.listener.ItemTouchListener;

public class ItemTouchCallback extends ItemTouchHelper.Callback {
    private final CheckableAdapter<?, ?> adapter;
    private ItemTouchListener listener;
    private ItemTouchHelper touchHelper;
    private float dragScale = 1f;
    private int dragDirs;
    private int swipeDirs;
    private int dropTarget = -1;

    public ItemTouchCallback(CheckableAdapter<?, ?> adapter) {
        this.adapter = adapter;
    }

    public void setDragScale(float scale) { dragScale = scale; }

    public void setListener(ItemTouchListener listener) { this.listener = listener; }

    public void setDragDirs(int dirs) { dragDirs = dirs; }

    /** Swiping is left off while rows are dragged by their handles; the directions are kept. */
    public void setSwipeDirs(int dirs) { swipeDirs = dirs; }

    public void setTouchHelper(ItemTouchHelper helper) { touchHelper = helper; }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
        return makeMovementFlags(adapter.isMovablePosition(holder.getAdapterPosition()) ? dragDirs : 0, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        int from = source.getAdapterPosition();
        int to = target.getAdapterPosition();
        if (listener != null && listener.canMoveTo(source, from, to)) {
            dropTarget = to;
            adapter.onItemDragOver(to);
            return false;
        }
        if (!adapter.isMovablePosition(to)) return false;
        dropTarget = -1;
        adapter.onItemDragOver(-1);
        adapter.moveItem(source, from, target, to);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
        if (listener != null) listener.onSwiped(holder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder holder, int actionState) {
        super.onSelectedChanged(holder, actionState);
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && holder != null) {
            dropTarget = -1;
            holder.itemView.setScaleX(dragScale);
            holder.itemView.setScaleY(dragScale);
            adapter.onItemDragStart(holder);
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
        super.clearView(recyclerView, holder);
        holder.itemView.setScaleX(1f);
        holder.itemView.setScaleY(1f);
        adapter.onItemDragEnd(holder);
        int target = dropTarget;
        dropTarget = -1;
        if (target >= 0 && listener != null) listener.onMoved(holder.getAdapterPosition(), target);
    }
}
