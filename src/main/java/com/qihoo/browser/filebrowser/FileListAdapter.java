/*
 * Shows a DirectoryModel's entries in a ListView, one text row each, with folders marked by a
 * trailing '/'. The adapter reads the model's list on every call, so a change made directly to the
 * model's list shows up once the view refreshes. release drops the model, and from then on the
 * count is 0.
 */
package com.qihoo.browser.filebrowser;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.truefruit.browser.R;

/** The picker's folder listing: one row per entry of the model (folders marked with a trailing '/'). */
public class FileListAdapter extends BaseAdapter {
    private final Context context;
    private DirectoryModel model;
    private String currentPath;
    private ListView listView;

    public FileListAdapter(Context context, DirectoryModel model, int mode) {
        this.context = context;
        this.model = model;
    }

    public void bindListView(ListView listView) {
        this.listView = listView;
    }

    public void setCurrentPath(String path) {
        this.currentPath = path;
    }

    public void release() {
        model = null;
        listView = null;
    }

    @Override
    public int getCount() {
        // Both a released adapter and a model without a list count as empty, so the list view asks
        // for no rows.
        return model == null || model.items == null ? 0 : model.items.size();
    }

    @Override
    public FileEntry getItem(int position) {
        // Only valid for positions below getCount. After release the model is null, and this call
        // is not guarded.
        return model.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids follow the row order rather than the entries.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list offers one and inflates a new one otherwise.
        View row = convertView != null ? convertView : View.inflate(context, R.layout.dv, null);
        FileEntry entry = getItem(position);
        ((TextView) row.findViewById(R.id.yo)).setText(entry.isDirectory() ? entry.getName() + "/" : entry.getName());
        return row;
    }
}
