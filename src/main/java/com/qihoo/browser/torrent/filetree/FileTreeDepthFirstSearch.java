/*
 * Recursive search that returns the first file node whose index equals fileIndex, visiting
 * children in insertion order. It returns null when no file matches or when the tree is null.
 */
package com.qihoo.browser.torrent.filetree;

/** Finds the file node with a given torrent file index, depth first. */
public class FileTreeDepthFirstSearch<T extends TorrentContentFileTree> {
    @SuppressWarnings("unchecked")
    public T find(T tree, int fileIndex) {
        if (tree == null) return null;
        if (tree.isFile()) return tree.getIndex() == fileIndex ? tree : null;
        for (TorrentContentFileTree c : tree.getChildren()) {
            T found = find((T) c, fileIndex);
            if (found != null) return found;
        }
        return null;
    }
}
