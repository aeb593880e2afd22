/*
 * Describes the folder the picker is showing: its entries, its path, its parent and whether
 * loading is in progress. Every field is public and changeable, and FileListAdapter reads the
 * entries from it directly.
 */
package com.qihoo.browser.filebrowser;

import java.util.ArrayList;

/** The folder the picker shows and its listing. */
public class DirectoryModel {
    public ArrayList<FileEntry> items;
    public Object parent;
    public String currentPath;
    public boolean loading;

    public DirectoryModel(ArrayList<FileEntry> items, Object parent, String currentPath) {
        this.items = items;
        this.parent = parent;
        this.currentPath = currentPath;
    }
}
