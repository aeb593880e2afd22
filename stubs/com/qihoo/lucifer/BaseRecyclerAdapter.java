// Stands in for the vendor's RecyclerView adapter helper library (com.qihoo.lucifer): a quick adapter
// whose rows can be selected through each row's check view (edit mode).
package com.qihoo.lucifer;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class BaseRecyclerAdapter<T, VH extends BaseViewHolder> extends BaseQuickAdapter<T, VH> {
    protected List<T> items;
    protected Context context;
    private final Set<T> selected = new HashSet<>();

    public BaseRecyclerAdapter(List<T> data) {
        super(0, data);
        items = mData;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        context = recyclerView.getContext();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        return super.onCreateViewHolder(parent, viewType);
    }

    /** The row's check view: its state is the row's selection. */
    protected CompoundButton getCheckableView(VH holder) {
        return null;
    }

    @Override
    protected void convert(VH holder, T item) {
        onBindViewHolder(holder, item);
    }

    protected void onBindViewHolder(VH holder, final T item) {
        CompoundButton check = getCheckableView(holder);
        if (check != null) {
            check.setOnCheckedChangeListener(null);
            check.setChecked(selected.contains(item));
            check.setOnCheckedChangeListener((b, isChecked) -> {
                if (isChecked) selected.add(item);
                else selected.remove(item);
            });
        }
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
        notifyDataSetChanged();
    }

    public void deselectAll() {
        selected.clear();
        notifyDataSetChanged();
    }

    public void unselectAll() { deselectAll(); }

    public void clearSelection() { deselectAll(); }

    public void refreshData() { notifyDataSetChanged(); }

    private static final int TYPE_EMPTY = -100;

    protected List<T> data;
    protected SparseArray<T> selectedItems = new SparseArray<>();
    private View emptyView;

    protected int getItemType(int position) {
        return 0;
    }

    @SuppressWarnings("unchecked")
    protected VH createBaseViewHolder(ViewGroup parent, int layout) {
        return (VH) new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    public T getItem(int position) {
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    public List<T> getData() {
        return data;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void setEmptyView(View view) {
        emptyView = view;
    }

    public void bindToRecyclerView(RecyclerView view) {
        view.setAdapter(this);
    }

    /** Shows these items; the checks are cleared. */
    public void setNewData(List<T> items) {
        data = items != null ? items : new ArrayList<T>();
        selectedItems.clear();
        notifyDataSetChanged();
    }

    /** Rows are bound again, showing or hiding their check buttons. */
    public void notifyEditModeChanged() {
        notifyDataSetChanged();
    }

    private boolean showsEmpty() {
        return data.isEmpty() && emptyView != null;
    }

    @Override
    public int getItemCount() {
        return showsEmpty() ? 1 : data.size();
    }

    @Override
    public int getItemViewType(int position) {
        return showsEmpty() ? TYPE_EMPTY : getItemType(position);
    }

    @Override
    public void onBindViewHolder(final VH holder, int position) {
        if (getItemViewType(position) == TYPE_EMPTY) {
            FrameLayout frame = (FrameLayout) holder.itemView;
            frame.removeAllViews();
            if (emptyView.getParent() instanceof ViewGroup) ((ViewGroup) emptyView.getParent()).removeView(emptyView);
            frame.addView(emptyView);
            return;
        }
        convert(holder, data.get(position));
        for (int id : holder.clickableIds) {
            View view = holder.findView(id);
            if (view == null) continue;
            view.setOnClickListener(v -> {
                if (itemClickListener != null) itemClickListener.onItemClick(this, v, holder.getAdapterPosition());
            });
            view.setOnLongClickListener(v -> itemLongClickListener != null
                    && itemLongClickListener.onItemLongClick(this, v, holder.getAdapterPosition()));
        }
    }
}
