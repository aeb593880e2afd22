// Stand-in for the vendor's RecyclerView adapter library (com.qihoo.lucifer), which no registry serves: a row
// holder that finds its views once and names the views whose clicks reach the adapter's item listener.
package com.qihoo.lucifer;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();
    final List<Integer> clickableIds = new ArrayList<>();
    int viewType;

    public BaseViewHolder(View view) {
        super(view);
    }

    public View findView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.getId() == id ? itemView : itemView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }

    public View getView(int id) {
        return findView(id);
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
