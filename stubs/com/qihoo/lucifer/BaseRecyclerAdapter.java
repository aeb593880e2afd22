// Stands in for the vendor's RecyclerView adapter helper library (com.qihoo.lucifer): a quick adapter
// whose rows can be selected through each row's check view (edit mode).
package com.qihoo.lucifer;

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
}
