/*
 * Lets tree code tell folder nodes from file nodes by type.
 */
package com.qihoo.browser.torrent.filetree;

/** A node of a torrent's file tree: a folder or a file. */
public interface FileNode {
    enum Type { FILE, DIR }

    Type getType();
}
