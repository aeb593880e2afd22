// Stand-in for the vendor's RecyclerView adapter library (com.qihoo.lucifer), which no registry serves: a list
// adapter whose rows carry a check button (the checked rows are kept by position), with an empty view, a footer,
// and rows reordered by dragging a handle while editing.
package com.qihoo.lucifer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.qihoo.lucifer.listener.ItemDragListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class CheckableAdapter<T, VH extends BaseViewHolder> extends BaseQuickAdapter<T, VH> {
    private static final int TYPE_EMPTY = -100;
    private static final int TYPE_FOOTER = -101;

    protected List<T> items;
    protected SparseArray<T> checkedItems = new SparseArray<>();
    protected Context context;
    private RecyclerView recyclerView;
    private View emptyView;
    private View footerView;
    private boolean footerEnabled;
    private ItemDragListener dragListener;
    private ItemTouchHelper editTouchHelper;
    private int dragHandleId;

    public CheckableAdapter(List<T> items) {
        super(0, items);
        this.items = mData;
    }

    protected abstract VH onCreateHolder(ViewGroup parent, int viewType);

    protected abstract CompoundButton getCheckButton(VH holder);

    /** Binds the check button to the row's checked state. */
    protected void onBindItem(VH holder, T item) {
        final CompoundButton check = getCheckButton(holder);
        if (check == null) return;
        final int index = holder.getAdapterPosition();
        check.setOnCheckedChangeListener(null);
        check.setChecked(checkedItems.indexOfKey(index) >= 0);
        check.setOnCheckedChangeListener((button, checked) -> {
            if (checked) checkedItems.put(index, getItem(index));
            else checkedItems.remove(index);
        });
        check.setOnClickListener(v -> {
            if (itemClickListener != null) itemClickListener.onItemClick(this, v, index);
        });
    }

    @Override
    protected void convert(VH holder, T item) {
        onBindItem(holder, item);
    }

    protected boolean isItemDraggable(int position) {
        return position >= 0 && position < items.size();
    }

    public void onItemDragStart(RecyclerView.ViewHolder holder) {
    }

    public void onItemDragEnd(RecyclerView.ViewHolder holder) {
    }

    public void onItemDragOver(int position) {
    }

    protected View inflateView(int layout, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
    }

    protected void refreshData() {
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    protected Object getItemAt(int position) {
        return getItem(position);
    }

    protected RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public T getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public List<T> getData() {
        return items;
    }

    public boolean isMovablePosition(int position) {
        return isItemDraggable(position);
    }

    public void setOnItemDragListener(ItemDragListener listener) {
        dragListener = listener;
    }

    /** A drag step: the listener hears of it, then the two rows swap places. */
    public void moveItem(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {
        if (dragListener != null) dragListener.onItemMove(source, from, target, to);
        Collections.swap(items, from, to);
        T a = checkedItems.get(from), b = checkedItems.get(to);
        checkedItems.remove(from);
        checkedItems.remove(to);
        if (a != null) checkedItems.put(to, a);
        if (b != null) checkedItems.put(from, b);
        notifyItemMoved(from, to);
    }

    public void setEmptyView(View view) {
        emptyView = view;
    }

    public void addFooterView(View view) {
        footerView = view;
    }

    public void setFooterEnabled(boolean enabled) {
        footerEnabled = enabled;
        notifyDataSetChanged();
    }

    public boolean isHeaderShown() {
        return false;
    }

    public View getHeaderView() {
        return null;
    }

    public View getFooterView() {
        return footerView;
    }

    public void attachToRecyclerView(RecyclerView view) {
        recyclerView = view;
        view.setAdapter(this);
    }

    public int getSelectedCount() {
        return checkedItems.size();
    }

    public boolean hasCheckedItems() {
        return checkedItems.size() > 0;
    }

    public void selectAll() {
        for (int i = 0; i < items.size(); i++) checkedItems.put(i, items.get(i));
        notifyDataSetChanged();
    }

    public void deselectAll() {
        checkedItems.clear();
        notifyDataSetChanged();
    }

    public List<T> getSelectedItems() {
        List<T> list = new ArrayList<>();
        for (int i = 0; i < checkedItems.size(); i++) list.add(checkedItems.valueAt(i));
        return list;
    }

    /** Removes a row; the checks of the rows below move up with them. */
    public void removeItem(int position) {
        if (position < 0 || position >= items.size()) return;
        items.remove(position);
        SparseArray<T> moved = new SparseArray<>();
        for (int i = 0; i < checkedItems.size(); i++) {
            int key = checkedItems.keyAt(i);
            if (key != position) moved.put(key > position ? key - 1 : key, checkedItems.valueAt(i));
        }
        checkedItems = moved;
        notifyDataSetChanged();
    }

    public void prepareEdit() {
        checkedItems.clear();
    }

    /** While editing, a touch on the row's view handleId starts dragging the row. */
    public void attachEditTouch(ItemTouchHelper helper, int handleId, boolean enabled) {
        editTouchHelper = enabled ? helper : null;
        dragHandleId = handleId;
    }

    public void stopEdit() {
        editTouchHelper = null;
    }

    public void clearSearchState() {
        if (recyclerView != null) recyclerView.stopScroll();
    }

    private boolean showsEmpty() {
        return items.isEmpty() && emptyView != null;
    }

    @Override
    public int getItemCount() {
        return (showsEmpty() ? 1 : items.size()) + (footerEnabled && footerView != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (showsEmpty() && position == 0) return TYPE_EMPTY;
        if (position >= (showsEmpty() ? 1 : items.size())) return TYPE_FOOTER;
        return 0;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_EMPTY || viewType == TYPE_FOOTER) {
            FrameLayout frame = new FrameLayout(parent.getContext());
            frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            @SuppressWarnings("unchecked") VH holder = (VH) new BaseViewHolder(frame);
            return holder;
        }
        if (context == null) context = parent.getContext();
        return onCreateHolder(parent, viewType);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(final VH holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_EMPTY || type == TYPE_FOOTER) {
            FrameLayout frame = (FrameLayout) holder.itemView;
            View child = type == TYPE_EMPTY ? emptyView : footerView;
            frame.removeAllViews();
            if (child.getParent() instanceof ViewGroup) ((ViewGroup) child.getParent()).removeView(child);
            frame.addView(child);
            return;
        }
        onBindItem(holder, items.get(position));
        for (int id : holder.clickableIds) {
            View view = holder.findView(id);
            if (view == null) continue;
            view.setOnClickListener(v -> {
                if (itemClickListener != null) itemClickListener.onItemClick(this, v, holder.getAdapterPosition());
            });
            view.setOnLongClickListener(v -> itemLongClickListener != null
                    && itemLongClickListener.onItemLongClick(this, v, holder.getAdapterPosition()));
        }
        View handle = dragHandleId != 0 ? holder.findView(dragHandleId) : null;
        if (handle != null) {
            handle.setOnTouchListener((v, event) -> {
                if (editTouchHelper != null && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    editTouchHelper.startDrag(holder);
                    return true;
                }
                return false;
            });
        }
    }
}
