/*
 * Holds one URL in a static field shared by the whole process: setPendingUrl replaces any earlier
 * value, and takePendingUrl hands it out once and clears it.
 */
package com.qihoo.browser.browser.readmode;

/** Read mode: the page to open in read mode once it loads (a novel opened from the bookshelf). */
public class ReadModeManager {
    private static String pendingUrl;

    public static void setPendingUrl(String url) {
        pendingUrl = url;
    }

    /** The page waiting for read mode, once; null when none. */
    public static String takePendingUrl() {
        String url = pendingUrl;
        pendingUrl = null;
        return url;
    }
}
