// Stands in for the vendor's RecyclerView adapter helper library (com.qihoo.lucifer): a quick adapter
// of one or several row types whose rows can be selected through each row's check view (edit mode),
// with an empty view shown when there are no rows.
package com.qihoo.lucifer;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class BaseRecyclerAdapter<T, VH extends BaseViewHolder> extends BaseQuickAdapter<T, VH> {
    private static final int TYPE_EMPTY = -100;
    protected List<T> items;
    protected List<T> data;
    /** The checked rows by position. */
    protected SparseArray<T> selectedItems = new SparseArray<>();
    protected Context context;
    private final Set<T> selected = new HashSet<>();
    private View emptyView;

    public BaseRecyclerAdapter(List<T> data) {
        super(0, data);
        items = this.data = mData;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        context = recyclerView.getContext();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        if (viewType == TYPE_EMPTY) {
            FrameLayout frame = new FrameLayout(context);
            frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return createBaseViewHolder(frame);
        }
        VH holder = super.onCreateViewHolder(parent, viewType);
        holder.viewType = viewType;
        return holder;
    }

    @Override
    protected VH onCreateItemViewHolder(ViewGroup parent, int viewType) {
        VH holder = onCreateHolder(parent, viewType);
        return holder != null ? holder : super.onCreateItemViewHolder(parent, viewType);
    }

    /** The row holder of that type; null: the adapter's layout. */
    protected VH onCreateHolder(ViewGroup parent, int viewType) {
        return null;
    }

    protected VH createBaseViewHolder(ViewGroup parent, int layout) {
        return inflateViewHolder(parent, layout);
    }

    protected int getItemType(int position) {
        return 0;
    }

    @Override
    protected int getDefItemViewType(int position) {
        return getItemType(position);
    }

    /** The row's check view: its state is the row's selection. */
    protected CompoundButton getCheckableView(VH holder) {
        return null;
    }

    protected CompoundButton getCheckButton(VH holder) {
        return null;
    }

    @Override
    protected void convert(VH holder, T item) {
        onBindViewHolder(holder, item);
    }

    protected void onBindViewHolder(VH holder, final T item) {
        CompoundButton check = getCheckableView(holder);
        if (check == null) check = getCheckButton(holder);
        if (check != null) {
            final int index = holder.getAdapterPosition() - getHeaderLayoutCount();
            check.setOnCheckedChangeListener(null);
            check.setChecked(selected.contains(item));
            check.setOnCheckedChangeListener((b, isChecked) -> {
                if (isChecked) {
                    selected.add(item);
                    selectedItems.put(index, item);
                } else {
                    selected.remove(item);
                    selectedItems.remove(index);
                }
            });
        }
    }

    private boolean showsEmpty() {
        return mData.isEmpty() && emptyView != null;
    }

    @Override
    public int getItemCount() {
        return showsEmpty() ? 1 : super.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return showsEmpty() ? TYPE_EMPTY : super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (getItemViewType(position) == TYPE_EMPTY) {
            FrameLayout frame = (FrameLayout) holder.itemView;
            frame.removeAllViews();
            if (emptyView.getParent() instanceof ViewGroup) ((ViewGroup) emptyView.getParent()).removeView(emptyView);
            frame.addView(emptyView);
            return;
        }
        super.onBindViewHolder(holder, position);
        for (int id : holder.clickableIds) {
            View view = holder.findView(id);
            if (view == null) continue;
            view.setOnClickListener(v -> dispatchClick(holder, v, false));
            view.setOnLongClickListener(v -> dispatchLongClick(holder, v));
        }
    }

    public void setEmptyView(View view) { emptyView = view; }

    public void bindToRecyclerView(RecyclerView view) { view.setAdapter(this); }

    /** Shows these items; the checks are cleared. */
    public void setNewData(List<T> list) {
        mData = items = data = list != null ? list : new ArrayList<T>();
        deselectAll();
    }

    public List<T> getItems() { return items; }

    public List<T> getSelectedItems() {
        List<T> list = new ArrayList<>();
        for (T t : items) if (selected.contains(t)) list.add(t);
        return list;
    }

    @SuppressWarnings("unchecked")
    public List<String> getSelectedFiles() { return (List<String>) getSelectedItems(); }

    public int getSelectedCount() { return getSelectedItems().size(); }

    public boolean isAllSelected() { return !items.isEmpty() && getSelectedCount() == items.size(); }

    public void selectAll() {
        selected.addAll(items);
        for (int i = 0; i < items.size(); i++) selectedItems.put(i, items.get(i));
        notifyDataSetChanged();
    }

    public void deselectAll() {
        selected.clear();
        selectedItems.clear();
        notifyDataSetChanged();
    }

    public void unselectAll() { deselectAll(); }

    public void clearSelection() { deselectAll(); }

    public void refreshData() { notifyDataSetChanged(); }

    public void refresh() { notifyDataSetChanged(); }

    /** Rows are bound again, showing or hiding their check views. */
    public void notifyEditModeChanged() { notifyDataSetChanged(); }
}
