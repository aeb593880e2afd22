/*
 * Builds a flat list of folder nodes from FavoritesDb by recursion: the root comes first at depth
 * 0, and each folder is followed at once by its own subfolders, one level deeper.
 */
package com.qihoo.browser.browser.favhis;

import android.content.Context;

import com.qihoo.browser.browser.BookmarkItem;
import com.qihoo.browser.db.FavoritesDb;

import java.util.ArrayList;
import java.util.List;

/** The folder tree of the bookmarks store, flattened depth first for the folder picker. */
public class FavoritesTree {

    public static class FavoritesNode {
        private final String id;
        private final int depth;
        private final BookmarkItem bookmark;
        private final String title;

        FavoritesNode(String id, int depth, BookmarkItem bookmark, String title) {
            this.id = id;
            this.depth = depth;
            this.bookmark = bookmark;
            this.title = title;
        }

        public String getId() { return id; }

        public int getDepth() { return depth; }

        /** null for the root. */
        public BookmarkItem getBookmark() { return bookmark; }

        public String getTitle() { return title; }

        /**
         * Returns the same value as getTitle.
         */
        public String getFolderName() { return title; }
    }

    /**
     * The root (titled rootTitle; the given folder when root is not null) and every folder under it, except the
     * ignored folders and what they hold.
     */
    public static ArrayList<FavoritesNode> build(Context context, BookmarkItem root, String rootTitle, List<Integer> ignored) {
        ArrayList<FavoritesNode> nodes = new ArrayList<>();
        // Without a root folder the tree starts at id 0, with a node whose bookmark is null.
        if (root == null) nodes.add(new FavoritesNode("0", 0, null, rootTitle));
        else nodes.add(new FavoritesNode("" + root.id, 0, root, root.title));
        addChildren(context, nodes, root == null ? 0 : root.id, 1, ignored);
        return nodes;
    }

    private static void addChildren(Context context, List<FavoritesNode> nodes, int parentId, int depth, List<Integer> ignored) {
        // Order follows the recursion. With folders A and B under the root and A1 inside A, the
        // list reads root, A at depth 1, A1 at depth 2, then B at depth 1.
        for (BookmarkItem item : FavoritesDb.queryBookmarks("" + parentId, "1")) {
            // Skipping a folder also skips its whole subtree, because the recursion never enters
            // it.
            if (ignored.contains(item.id)) continue;
            nodes.add(new FavoritesNode("" + item.id, depth, item, item.title));
            addChildren(context, nodes, item.id, depth + 1, ignored);
        }
    }
}
