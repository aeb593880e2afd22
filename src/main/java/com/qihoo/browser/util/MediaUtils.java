/*
 * Asks the media scanner to scan one file path so that it enters the media store. A null context
 * does nothing, and no MIME type is passed.
 */
package com.qihoo.browser.util;

import android.content.Context;
import android.media.MediaScannerConnection;

/** Tells the media scanner of a new file, so that the gallery shows it. */
public class MediaUtils {
    public static void notifyMedia(Context context, String path, Object callback) {
        if (context == null) return;
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
