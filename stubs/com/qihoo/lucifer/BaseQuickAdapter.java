// Stand-in for the vendor's RecyclerView adapter library (com.qihoo.lucifer), which no registry serves: the base
// of its adapters, with the item click listeners and the lookup of a row's view.
package com.qihoo.lucifer;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseQuickAdapter<T, VH extends BaseViewHolder> extends RecyclerView.Adapter<VH> {
    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position);
    }

    protected OnItemClickListener itemClickListener;
    protected OnItemLongClickListener itemLongClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        itemLongClickListener = listener;
    }

    /** Rows above the items. */
    public int getHeaderCount() {
        return 0;
    }

    /** The view of that id in the row at that adapter position, when the row is laid out. */
    public View getItemView(RecyclerView recyclerView, int position, int viewId) {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(position);
        return holder == null ? null : holder.itemView.findViewById(viewId);
    }
}
