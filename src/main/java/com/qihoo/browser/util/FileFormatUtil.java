/*
 * Passes byte-size formatting and MIME-pattern matching straight on to BitmapSaver, adding no
 * logic of its own.
 */
package com.qihoo.browser.util;

/** Sizes and MIME types of the download rows. */
public class FileFormatUtil {
    public static String formatFileSize(long bytes) {
        return BitmapSaver.formatFileSize(bytes);
    }

    public static boolean isMimeTypeMatch(String pattern, String mime) {
        return BitmapSaver.matchesMimeType(pattern, mime);
    }
}
