/*
 * Reads its settings from the config Intent, builds the folder tree into a FavoritesFolderAdapter
 * on the given ListView, and tracks the checked folder id as rows are tapped. A tap moves the
 * check and notifies both listeners. move then gives each record the checked folder as its parent
 * and reports RESULT_MOVED with folder_id to the FolderSelectListener.
 */
package com.qihoo.browser.browser.favhis;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.qihoo.browser.browser.BookmarkItem;
import com.qihoo.browser.db.FavoritesDb;
import com.truefruit.browser.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The folder picker shown in a ListView: the folder tree with a check on the chosen folder. The config Intent
 * gives default_checked (the folder checked first), need_move_record (ids to move), extra_ignore_folder
 * (folders that can't be a target), create_tree_from_news (the tree of the news favorites folder).
 */
public class FolderSelectPopup {
    public static final int RESULT_MOVED = 101;

    public interface FolderSelectListener {
        void onResult(int resultCode, Intent data);
        void onFolderSelected(FavoritesTree.FavoritesNode node);
    }

    public interface OnFolderSelectedListener {
        void onFolderSelected(FavoritesTree.FavoritesNode node);
        void onActivityResult(int requestCode, Intent extras);
    }

    private final Context context;
    private final ListView listView;
    private final FavoritesFolderAdapter adapter;
    private final int originalFolder;
    private final ArrayList<Integer> moveIds;
    private int checkedFolder;
    private FolderSelectListener listener;
    private OnFolderSelectedListener selectedListener;

    @SuppressWarnings("unchecked")
    public FolderSelectPopup(Context context, ListView listView, Intent config) {
        this.context = context;
        this.listView = listView;
        originalFolder = config.getIntExtra("default_checked", 0);
        // The check starts on the default folder, which canMove later compares against.
        checkedFolder = originalFolder;
        ArrayList<Integer> ids = (ArrayList<Integer>) config.getSerializableExtra("need_move_record");
        // Without ids to move the list stays empty, and canMove is then always false.
        moveIds = ids != null ? ids : new ArrayList<>();
        List<Integer> ignored = new ArrayList<>();
        ArrayList<BookmarkItem> ignoredFolders = (ArrayList<BookmarkItem>) config.getSerializableExtra("extra_ignore_folder");
        // Only the ids of the ignored folders are kept; the tree leaves out each one together with
        // its subfolders.
        if (ignoredFolders != null) for (BookmarkItem folder : ignoredFolders) ignored.add(folder.id);
        BookmarkItem root = null;
        if (config.getBooleanExtra("create_tree_from_news", false)) {
            // The news favorites folder is looked up by title under the root. Only a positive id
            // roots the tree there; otherwise the full tree is shown.
            int newsId = FavoritesDb.findFolderId(context, context.getString(R.string.ys), 0);
            if (newsId > 0) root = new BookmarkItem(newsId, context.getString(R.string.ys), null, 1);
        }
        adapter = new FavoritesFolderAdapter(context);
        adapter.setItems(FavoritesTree.build(context, root, context.getString(R.string.favorites_root), ignored));
        adapter.setDefaultCheckedId(checkedFolder);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select(adapter.getFolderItem(position));
            }
        });
    }

    private void select(FavoritesTree.FavoritesNode node) {
        if (node == null) return;
        // The root node has no bookmark and maps to id 0.
        checkedFolder = node.getBookmark() == null ? 0 : node.getBookmark().id;
        adapter.setDefaultCheckedId(checkedFolder);
        // The adapter redraws so the check moves to the new row.
        adapter.notifyDataSetChanged();
        if (listener != null) listener.onFolderSelected(node);
        if (selectedListener != null) selectedListener.onFolderSelected(node);
    }

    public void setListener(FolderSelectListener listener) {
        this.listener = listener;
    }

    public void setOnFolderSelectedListener(OnFolderSelectedListener listener) {
        this.selectedListener = listener;
    }

    /** {night, day} backgrounds of the root row. */
    public void setBackgroundIds(int[] ids) {
        adapter.setBackgroundResources(ids);
    }

    public void setVerticalOffset(int offset) {
        // Only the top padding changes; the other three sides are kept.
        listView.setPadding(listView.getPaddingLeft(), offset, listView.getPaddingRight(), listView.getPaddingBottom());
    }

    /** Height of a row. */
    public void setMaxHeight(int height) {
        adapter.setItemHeight(height);
    }

    /** Something to move, into another folder than the one it is in. */
    public boolean canMove() {
        // Records in folder 5 with folder 5 checked give false; checking folder 7 gives true.
        return !moveIds.isEmpty() && checkedFolder != originalFolder;
    }

    /** Moves the records into the chosen folder, then reports 101 with the folder's id. */
    public void move() {
        for (int id : moveIds) {
            BookmarkItem item = FavoritesDb.queryById(context, id);
            // Records deleted in the meantime are skipped, and so is a record that is itself the
            // chosen folder, so no folder becomes its own parent.
            if (item == null || item.id == checkedFolder) continue;
            item.parentId = checkedFolder;
            item.dirty = true;
            FavoritesDb.update(context, item);
        }
        Intent data = new Intent();
        // folder_id carries the chosen folder, 0 for the root.
        data.putExtra("folder_id", checkedFolder);
        if (listener != null) listener.onResult(RESULT_MOVED, data);
    }
}
