/*
 * Deletes image files, then has the media scanner rescan those paths so the media store drops
 * them. Folder deletion runs the same step for each folder and then broadcasts
 * ACTION_IMG_MOVE_DELETE for the image screens.
 */
package com.qihoo.browser.browser.download.ui;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;

import java.io.File;
import java.util.List;

/** Deletes images from storage and tells the media store and the image screens. */
public class ImageDeleteHelper {
    public static final String ACTION_IMG_MOVE_DELETE = "com.qihoo.browser.img_move_delete";

    public interface DownloadDialogCallback {
        void onDeleteSuccess();

        void onDeleteFailed();
    }

    /** Deletes each image; true when all are gone. */
    public static boolean deleteFiles(Context context, List<String> paths) {
        boolean ok = true;
        for (String p : paths) {
            File f = new File(p);
            // A path that no longer exists counts as deleted; only a failed delete of an existing
            // file clears the result. An empty list returns true.
            if (f.exists() && !f.delete()) ok = false;
        }
        // Every path is scanned, failed ones too, so the media store matches what is left on disk.
        MediaScannerConnection.scanFile(context, paths.toArray(new String[0]), null, null);
        return ok;
    }

    /** Deletes the images (by the folder's image list) of each folder. */
    public static boolean deleteFolders(Context context, List<DownloadThumbItem> folders) {
        boolean ok = true;
        for (DownloadThumbItem item : folders) {
            // With &=, one failed folder keeps the result false while the later folders are still
            // processed.
            ok &= deleteFiles(context, com.qihoo.browser.util.BitmapSaver.listImages(item.getPath(), "image/*", 0));
        }
        context.sendBroadcast(new Intent(ACTION_IMG_MOVE_DELETE));
        return ok;
    }
}
