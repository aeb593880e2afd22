/*
 * Turns a flat list of torrent file paths into a TorrentContentFileTree under a "/" root folder,
 * and flattens a tree back into its file nodes. The builder walks each path one segment at a time
 * and reuses existing folders by name, so files that share a prefix share folder nodes. getFiles
 * collects the file nodes in the same child order the builder created.
 */
package com.qihoo.browser.torrent.filetree;

import java.util.ArrayList;
import java.util.List;

/** Builds a torrent's file tree from its file list and walks it. */
public class TorrentContentFileTreeUtils {
    public static TorrentContentFileTree buildFileTree(ArrayList<BencodeFileItem> files) {
        TorrentContentFileTree root = new TorrentContentFileTree("/", "", -1, 0, FileNode.Type.DIR, null);
        for (BencodeFileItem item : files) {
            // Example: "a/b/c.mkv" yields folder a (path "a"), folder b (path "a/b") and file
            // c.mkv (path "a/b/c.mkv") carrying the item's index and size.
            String[] parts = item.getPath().split("/");
            TorrentContentFileTree node = root;
            StringBuilder path = new StringBuilder();
            for (int i = 0; i < parts.length; i++) {
                path.append(i == 0 ? "" : "/").append(parts[i]);
                boolean last = i == parts.length - 1;
                TorrentContentFileTree next = node.child(parts[i]);
                // An existing node of that name is reused as it is, so a second item with the same
                // full path adds nothing.
                if (next == null) {
                    next = last ? new TorrentContentFileTree(parts[i], path.toString(), item.getIndex(), item.getSize(), FileNode.Type.FILE, node)
                            : new TorrentContentFileTree(parts[i], path.toString(), -1, 0, FileNode.Type.DIR, node);
                    node.addChild(next);
                }
                node = next;
            }
        }
        return root;
    }

    /** Every file under the tree, depth first. */
    public static List<TorrentContentFileTree> getFiles(TorrentContentFileTree tree) {
        List<TorrentContentFileTree> out = new ArrayList<>();
        collect(tree, out);
        return out;
    }

    private static void collect(TorrentContentFileTree node, List<TorrentContentFileTree> out) {
        if (node == null) return;
        if (node.isFile()) out.add(node);
        else for (TorrentContentFileTree c : node.getChildren()) collect(c, out);
    }
}
