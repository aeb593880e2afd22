/*
 * Models a torrent's contents as a tree of folder and file nodes, built through the
 * package-private child and addChild methods. Only file nodes keep a real size and selection
 * state. Folders work out their size, selected size and selection from their descendants on every
 * call, so no cached totals have to be kept in step. select on a folder pushes the state down to
 * every file below it.
 */
package com.qihoo.browser.torrent.filetree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** The folders and files of a torrent, with what the user picked: a folder's state follows its files. */
public class TorrentContentFileTree implements FileNode {
    public enum SelectState { SELECTED, UNSELECTED, DISABLED }

    private String name;
    private final String path;
    private final int index;
    private final long fileSize;
    private final Type type;
    private final TorrentContentFileTree parent;
    /**
     * Keyed by child name and kept in insertion order. Adding a second child with the same name
     * replaces the first.
     */
    private final Map<String, TorrentContentFileTree> children = new LinkedHashMap<>();
    private SelectState selectState = SelectState.UNSELECTED;
    /**
     * Starts at 0. Nothing in this class ties it to the selection state.
     */
    private FilePriority priority = new FilePriority(0);

    public TorrentContentFileTree(String name, String path, int index, long size, Type type, TorrentContentFileTree parent) {
        this.name = name;
        this.path = path;
        this.index = index;
        this.fileSize = size;
        this.type = type;
        this.parent = parent;
    }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getPath() { return path; }

    /** The file's index in the torrent (-1 for folders). */
    public int getIndex() { return index; }

    @Override
    public Type getType() { return type; }

    public boolean isFile() { return type == Type.FILE; }

    public TorrentContentFileTree getParent() { return parent; }

    public Collection<TorrentContentFileTree> getChildren() { return children.values(); }

    public int getChildrenCount() { return children.size(); }

    TorrentContentFileTree child(String name) { return children.get(name); }

    void addChild(TorrentContentFileTree node) { children.put(node.name, node); }

    public FilePriority getPriority() { return priority; }

    public void setPriority(FilePriority priority) { this.priority = priority; }

    /** A file's own size, a folder's the sum of its files. */
    public long size() {
        if (isFile()) return fileSize;
        long sum = 0;
        for (TorrentContentFileTree c : children.values()) sum += c.size();
        return sum;
    }

    /** The size of the files picked (locked ones count). */
    public long selectedFileSize() {
        if (isFile()) return selectState != SelectState.UNSELECTED ? fileSize : 0;
        long sum = 0;
        for (TorrentContentFileTree c : children.values()) sum += c.selectedFileSize();
        return sum;
    }

    public SelectState getSelectState() {
        // An empty folder reports its own field. select never changes that field for folders, so
        // an empty folder always stays UNSELECTED.
        if (isFile() || children.isEmpty()) return selectState;
        boolean any = false;
        for (TorrentContentFileTree c : children.values()) {
            // A folder reads SELECTED when any file below it is SELECTED or DISABLED. For example,
            // one picked file out of three makes the folder SELECTED. A folder never reports
            // DISABLED.
            boolean on = c.getSelectState() != SelectState.UNSELECTED;
            any |= on;
        }
        return any ? SelectState.SELECTED : SelectState.UNSELECTED;
    }

    /** Picks or drops this file, or every file of this folder; locked files keep their state. */
    public void select(SelectState state) {
        if (isFile()) {
            // Any state may move to DISABLED, but a DISABLED file changes only when asked for
            // DISABLED again. So select(SELECTED) on a folder skips its locked files.
            if (selectState != SelectState.DISABLED || state == SelectState.DISABLED) selectState = state;
            return;
        }
        // Each child folder passes the state on in turn, so the whole subtree is updated.
        for (TorrentContentFileTree c : new ArrayList<>(children.values())) c.select(state);
    }
}
