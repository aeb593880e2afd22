/*
 * Shows one level of a torrent's file tree as rows with an icon, name, size and check box, and
 * reports taps to a Callback instead of changing nodes itself. The owner replaces the level by
 * calling clearData and then addData, which refreshes the list. A change of state shows only after
 * the owner updates the node and the data is bound again.
 */
package com.qihoo.browser.browser.torrent.adaper;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.browser.torrent.filetree.FilePriority;
import com.qihoo.browser.torrent.filetree.TorrentContentFileTree;
import com.qihoo.browser.util.BitmapSaver;
import com.truefruit.browser.R;

import java.util.ArrayList;
import java.util.List;

/** The rows of one folder of a torrent: folders open on a tap, each row's box picks or drops it. */
public class TorrentFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The events the owner handles: a folder opened, a box toggled along with its new state, and a
     * file tapped.
     */
    public interface Callback {
        void onNodeOpened(TorrentContentFileTree node);

        void onNodeSelectChanged(TorrentContentFileTree node, boolean checked);

        void onNodeDetailRequested(TorrentContentFileTree node);
    }

    private final Callback callback;
    private final List<TorrentContentFileTree> data = new ArrayList<>();
    private FilePriority[] priorities;

    public TorrentFileAdapter(Callback callback) {
        this.callback = callback;
    }

    public void setFilePriorities(FilePriority[] priorities) {
        this.priorities = priorities;
    }

    public void clearData() {
        // Does not notify the list; the refresh in the following addData shows the change.
        data.clear();
    }

    public void addData(List<TorrentContentFileTree> nodes) {
        data.addAll(nodes);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // ViewHolder is abstract, so an empty subclass wraps the row; its views are looked up
        // again on each bind.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.torrent_file_item, parent, false)) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final TorrentContentFileTree node = data.get(position);
        View row = holder.itemView;
        ((ImageView) row.findViewById(R.id.torrent_item_icon)).setImageResource(
                node.isFile() ? R.drawable.torrent_file_icon : R.drawable.torrent_folder_icon);
        ((TextView) row.findViewById(R.id.torrent_item_name)).setText(node.getName());
        ((TextView) row.findViewById(R.id.torrent_item_size)).setText(BitmapSaver.formatFileSize(node.size()));
        final CheckBox box = row.findViewById(R.id.torrent_item_check);
        // The box is checked for every state except UNSELECTED, including DISABLED, and can be
        // changed only when the state is not DISABLED.
        box.setChecked(node.getSelectState() != TorrentContentFileTree.SelectState.UNSELECTED);
        box.setEnabled(node.getSelectState() != TorrentContentFileTree.SelectState.DISABLED);
        // A CheckBox toggles before its click listener runs, so isChecked() already gives the new
        // state. Listeners are set again on every bind, so a recycled row reports its current
        // node.
        box.setOnClickListener(v -> callback.onNodeSelectChanged(node, box.isChecked()));
        row.setOnClickListener(v -> {
            // A tap on a file asks for its details; a tap on a folder opens it.
            if (node.isFile()) callback.onNodeDetailRequested(node);
            else callback.onNodeOpened(node);
        });
    }
}
