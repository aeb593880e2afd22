// Stands in for the vendor's RecyclerView adapter helper library (com.qihoo.lucifer): a row's views by id,
// and the ids whose taps its adapter reports as child clicks.
package com.qihoo.lucifer;

import android.util.SparseArray;
import java.util.ArrayList;
import java.util.List;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    BaseQuickAdapter<?, ?> adapter;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /** The row itself when id is the row's own id, else the view under it with that id. */
    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        return (V) (itemView.getId() == id ? itemView : itemView.findViewById(id));
    }

    /** Taps on these views reach the adapter's child-click listener (or its item-click listener). */
    public BaseViewHolder addOnClickListener(int... ids) {
        for (int id : ids) {
            View v = this.<View>getView(id);
            if (v != null) v.setOnClickListener(view -> adapter.dispatchClick(this, view, true));
        }
        return this;
    }

    public void setClickableIds(int[] ids) {
        addOnClickListener(ids);
    }

    private final SparseArray<View> views = new SparseArray<>();
    final List<Integer> clickableIds = new ArrayList<>();
    int viewType;

    public View findView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.getId() == id ? itemView : itemView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }

    /** Clicks on these views go to the adapter's item click listener. */
    public void addClickableViews(int... ids) {
        for (int id : ids) if (!clickableIds.contains(id)) clickableIds.add(id);
    }

    public void addOnClickListener(int id) {
        addClickableViews(id);
    }

    public int getViewType() {
        return viewType;
    }
}
