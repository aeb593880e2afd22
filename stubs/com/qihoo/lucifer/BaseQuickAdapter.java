// Stands in for the vendor's RecyclerView adapter helper library (com.qihoo.lucifer): rows bound by
// convert, header views above them, and click / long-click listeners (an item-click listener also hears
// child clicks when no child-click listener is set). Positions handed to listeners count data rows only,
// without the header.
package com.qihoo.lucifer;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseQuickAdapter<T, VH extends BaseViewHolder> extends RecyclerView.Adapter<VH> {
    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter<Object, BaseViewHolder> adapter, View view, int position);
    }

    public interface OnItemChildLongClickListener {
        boolean onItemChildLongClick(BaseQuickAdapter<Object, BaseViewHolder> adapter, View view, int position);
    }

    private static final int HEADER_TYPE = 0x10000111;
    protected int layoutResId;
    protected List<T> mData;
    private LinearLayout headerLayout;
    private boolean headerAndEmpty;
    protected OnItemClickListener itemClickListener;
    protected OnItemLongClickListener itemLongClickListener;
    private OnItemChildClickListener childClickListener;
    private OnItemChildLongClickListener childLongClickListener;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.mData = data == null ? new ArrayList<T>() : data;
    }

    protected abstract void convert(VH holder, T item);

    public List<T> getData() { return mData; }

    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    public void setHeaderAndEmpty(boolean headerAndEmpty) { this.headerAndEmpty = headerAndEmpty; }

    public void addHeaderView(View header) {
        if (headerLayout == null) {
            headerLayout = new LinearLayout(header.getContext());
            headerLayout.setOrientation(LinearLayout.VERTICAL);
            headerLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        headerLayout.addView(header);
        notifyDataSetChanged();
    }

    /** The view of that id in the row at that adapter position, when the row is laid out. */
    public View getItemView(RecyclerView recyclerView, int position, int viewId) {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(position);
        return holder == null ? null : holder.itemView.findViewById(viewId);
    }

    public int getHeaderCount() { return getHeaderLayoutCount(); }

    public int getHeaderLayoutCount() {
        return headerLayout == null || headerLayout.getChildCount() == 0 ? 0 : 1;
    }

    public void setOnItemClickListener(OnItemClickListener l) { itemClickListener = l; }

    public void setOnItemLongClickListener(OnItemLongClickListener l) { itemLongClickListener = l; }

    public void setOnItemChildClickListener(OnItemChildClickListener l) { childClickListener = l; }

    public void setOnItemChildLongClickListener(OnItemChildLongClickListener l) { childLongClickListener = l; }

    @Override
    public int getItemCount() {
        return getHeaderLayoutCount() + mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position < getHeaderLayoutCount() ? HEADER_TYPE : getDefItemViewType(position - getHeaderLayoutCount());
    }

    protected int getDefItemViewType(int position) { return 0; }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == HEADER_TYPE) {
            if (headerLayout.getParent() != null) ((ViewGroup) headerLayout.getParent()).removeView(headerLayout);
            return createBaseViewHolder(headerLayout);
        }
        VH holder = onCreateItemViewHolder(parent, viewType);
        holder.adapter = this;
        holder.itemView.setOnClickListener(v -> dispatchClick(holder, v, false));
        holder.itemView.setOnLongClickListener(v -> dispatchLongClick(holder, v));
        return holder;
    }

    protected VH onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, layoutResId);
    }

    protected VH inflateViewHolder(ViewGroup parent, int layoutResId) {
        return createBaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false));
    }

    @SuppressWarnings("unchecked")
    protected VH createBaseViewHolder(View view) {
        VH holder = (VH) new BaseViewHolder(view);
        holder.adapter = this;
        return holder;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (getItemViewType(position) == HEADER_TYPE) return;
        holder.adapter = this;
        convert(holder, mData.get(position - getHeaderLayoutCount()));
    }

    @SuppressWarnings("unchecked")
    void dispatchClick(BaseViewHolder holder, View view, boolean child) {
        int position = holder.getAdapterPosition() - getHeaderLayoutCount();
        if (position < 0) return;
        if (child || itemClickListener == null) {
            if (childClickListener != null) {
                childClickListener.onItemChildClick((BaseQuickAdapter<Object, BaseViewHolder>) this, view, position);
                return;
            }
        }
        if (itemClickListener != null) itemClickListener.onItemClick(this, view, position);
    }

    @SuppressWarnings("unchecked")
    boolean dispatchLongClick(BaseViewHolder holder, View view) {
        int position = holder.getAdapterPosition() - getHeaderLayoutCount();
        if (position < 0) return false;
        if (itemLongClickListener != null) return itemLongClickListener.onItemLongClick(this, view, position);
        if (childLongClickListener != null) {
            return childLongClickListener.onItemChildLongClick((BaseQuickAdapter<Object, BaseViewHolder>) this, view, position);
        }
        return false;
    }
}
