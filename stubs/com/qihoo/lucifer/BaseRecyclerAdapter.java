// Stand-in for the vendor's RecyclerView adapter library (com.qihoo.lucifer), which no registry serves: a list
// adapter of several row types whose rows carry a check button (checked rows kept by position), with an empty view.
package com.qihoo.lucifer;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<T, VH extends BaseViewHolder> extends BaseQuickAdapter<T, VH> {
    private static final int TYPE_EMPTY = -100;

    protected List<T> data;
    protected SparseArray<T> selectedItems = new SparseArray<>();
    protected Context context;
    private View emptyView;

    public BaseRecyclerAdapter(List<T> data) {
        this.data = data != null ? data : new ArrayList<T>();
    }

    protected abstract CompoundButton getCheckButton(VH holder);

    protected abstract VH onCreateHolder(ViewGroup parent, int viewType);

    protected int getItemType(int position) {
        return 0;
    }

    /** Binds the check button to the row's checked state. */
    protected void convert(VH holder, T item) {
        CompoundButton check = getCheckButton(holder);
        if (check == null) return;
        final int index = holder.getAdapterPosition();
        check.setOnCheckedChangeListener(null);
        check.setChecked(selectedItems.indexOfKey(index) >= 0);
        check.setOnCheckedChangeListener((button, checked) -> {
            if (checked) selectedItems.put(index, getItem(index));
            else selectedItems.remove(index);
        });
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

    public void selectAll() {
        for (int i = 0; i < data.size(); i++) selectedItems.put(i, data.get(i));
        notifyDataSetChanged();
    }

    public void unselectAll() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return selectedItems.size();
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
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        if (context == null) context = parent.getContext();
        if (viewType == TYPE_EMPTY) {
            FrameLayout frame = new FrameLayout(parent.getContext());
            frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            @SuppressWarnings("unchecked") VH holder = (VH) new BaseViewHolder(frame);
            return holder;
        }
        VH holder = onCreateHolder(parent, viewType);
        holder.viewType = viewType;
        return holder;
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
