/*
 * Stores one listing row as fixed values: the name, the path, a type, an extra object and a
 * directory flag. Only the name, the path and the directory flag can be read back. The directory
 * flag, not the type, is what decides the trailing '/' in the listing.
 */
package com.qihoo.browser.filebrowser;

/** One row of a folder listing: a folder or a file. */
public class FileEntry {
    private final String name;
    private final String path;
    private final int type;
    private final Object extra;
    private final boolean directory;

    public FileEntry(String name, String path, int type, Object extra, boolean directory) {
        this.name = name;
        this.path = path;
        this.type = type;
        this.extra = extra;
        this.directory = directory;
    }

    public String getName() { return name; }

    public String getPath() { return path; }

    public boolean isDirectory() { return directory; }
}
