/*
 * Builds snapshots of the storage roots: the primary external storage first, then each path in
 * sdRoots, each measured with StatFs into a DownloadProgressEntry. The path helpers match paths
 * against these roots by prefix, with a trailing '/' on both sides.
 */
package com.qihoo.browser.browser.download;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/** The device's storage roots and how full each is. */
public class DownloadProgressInfo {
    /** Root paths of removable cards (with the trailing '/'); empty when there is none. */
    public static final Set<String> sdRoots = new HashSet<>();

    /** One storage root: its path (ending in '/') and its size; fileSize/downloadedSize are the same sizes. */
    public static class DownloadProgressEntry {
        public String path;
        public long totalSize;
        public long usedSize;
        public long fileSize;
        public long downloadedSize;

        public DownloadProgressEntry(String path, long totalSize, long usedSize) {
            this.path = path;
            this.totalSize = this.fileSize = totalSize;
            this.usedSize = this.downloadedSize = usedSize;
        }
    }

    public static ArrayList<DownloadProgressEntry> getStorageRoots() {
        ArrayList<DownloadProgressEntry> list = new ArrayList<>();
        File primary = Environment.getExternalStorageDirectory();
        if (primary != null) list.add(entryFor(primary.getAbsolutePath()));
        for (String root : sdRoots) list.add(entryFor(root));
        return list;
    }

    private static DownloadProgressEntry entryFor(String root) {
        // A root given with or without '/' yields the same entry path.
        String path = root.endsWith("/") ? root : root + "/";
        long total = 0, free = 0;
        try {
            StatFs stat = new StatFs(root);
            total = stat.getTotalBytes();
            free = stat.getAvailableBytes();
        } catch (Exception ignored) {
        }
        // Used space is total minus available: 64 GB total with 10 GB available gives 54 GB used.
        return new DownloadProgressEntry(path, total, total - free);
    }

    public static String getSecondaryStoragePath() {
        // sdRoots is a HashSet, so with several cards there is no fixed rule for which one is
        // returned.
        return sdRoots.isEmpty() ? null : sdRoots.iterator().next();
    }

    public static boolean isSdCardPath(String path) {
        if (TextUtils.isEmpty(path)) return false;
        // Appending '/' makes "/mnt/card" match the root "/mnt/card/" while "/mnt/card2" does not.
        for (String root : sdRoots) if ((path + "/").startsWith(root)) return true;
        return false;
    }

    /** The root the path lies under, or the primary storage root. */
    public static String getRootPathFor(String path) {
        for (DownloadProgressEntry e : getStorageRoots()) {
            // The primary root is checked first; a null path goes straight to the fallback.
            if (path != null && (path + "/").startsWith(e.path)) return e.path;
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    }
}
