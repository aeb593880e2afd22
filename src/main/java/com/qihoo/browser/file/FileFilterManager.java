/*
 * Decides whether the app opens a finished download itself. Only .torrent files are taken, and
 * they go either to the finished-torrent dialog or straight to the torrent parse screen, depending
 * on two settings. isVideoFile classifies a file name by the MIME type of its extension.
 */
package com.qihoo.browser.file;

import android.content.Context;
import android.net.Uri;

import com.qihoo.browser.activity.TorrentParseActivity;
import com.qihoo.browser.browser.torrent.TorrentDownloadFinishedDialog;
import com.qihoo.browser.settings.AppSettings;
import com.truefruit.browser.R;

import java.io.File;

import com.qihoo.browser.browser.download.ui.DownloadInfo;

/** Files the app opens itself rather than handing them to another app. */
public class FileFilterManager {
    /**
     * Holds no state, so one shared instance serves every caller.
     */
    private static final FileFilterManager INSTANCE = new FileFilterManager();

    public static FileFilterManager getInstance() {
        return INSTANCE;
    }

    /** True when the app took the file (a .torrent goes to the torrent screen). */
    public boolean tryOpen(Context context, DownloadInfo info, boolean fromDownloads) {
        String path = info.filePath;
        // The check ignores case, so "A.TORRENT" matches too. A missing path is left to the
        // caller.
        if (path == null || !path.toLowerCase().endsWith(".torrent")) return false;
        // Until the user ticks "remember my choice" the dialog asks; after it, the choice stands.
        if (AppSettings.BrowserSettings.isTorrentRememberChecked()) {
            // Returns true here because the dialog now handles the torrent.
            new TorrentDownloadFinishedDialog(context, R.string.torrent_downloaded_title, path, "download", true).show();
            return true;
        }
        // With auto-open off, false hands the torrent back to the caller's usual handling.
        if (!AppSettings.BrowserSettings.isAutoOpenEnabled()) return false;
        TorrentParseActivity.launcher.launch(context, Uri.fromFile(new File(path)).toString(), null, null, 1, "download", "other");
        return true;
    }

    /** True for a name with a video file's extension. */
    public boolean isVideoFile(String name) {
        if (name == null || name.lastIndexOf('.') < 0) return false;
        String mime = android.webkit.MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
        return mime != null && mime.startsWith("video/");
    }
}
