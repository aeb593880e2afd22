/*
 * Record of one entry in a torrent's file list that never changes.
 * TorrentContentFileTreeUtils.buildFileTree splits its path on "/" into folder nodes and gives its
 * index and size to the leaf file node.
 */
package com.qihoo.browser.torrent.filetree;

/** One file of a torrent's metadata: its path inside the torrent ("dir/sub/name"), index and size. */
public class BencodeFileItem {
    private final String path;
    private final int index;
    private final long size;

    public BencodeFileItem(String path, int index, long size) {
        this.path = path;
        this.index = index;
        this.size = size;
    }

    public String getPath() { return path; }

    public int getIndex() { return index; }

    public long getSize() { return size; }
}
