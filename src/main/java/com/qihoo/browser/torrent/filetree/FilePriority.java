/*
 * Wraps one priority number that never changes. TorrentContentFileTree nodes start with priority
 * 0.
 */
package com.qihoo.browser.torrent.filetree;

/** A torrent file's download priority: 0 skip, 4 normal. */
public class FilePriority {
    private final int priority;

    public FilePriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() { return priority; }
}
