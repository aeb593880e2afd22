package com.qihoo.browser.file;

import android.content.Context;

import com.qihoo.browser.browser.download.ui.DownloadInfo;

/** Files the app opens itself rather than handing them to another app. */
public class FileFilterManager {
    private static final FileFilterManager INSTANCE = new FileFilterManager();

    public static FileFilterManager getInstance() {
        return INSTANCE;
    }

    /** True when the app took the file (a .torrent goes to the torrent screen). */
    public boolean tryOpen(Context context, DownloadInfo info, boolean fromDownloads) {
        return false;
    }
}
