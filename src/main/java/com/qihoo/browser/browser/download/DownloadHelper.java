/*
 * Clears every listener registered on the shared DownloadMonitor so none gets further callbacks.
 */
package com.qihoo.browser.browser.download;

/** Hands the download screens' shared state back when the list closes. */
public class DownloadHelper {
    public static void release() {
        DownloadMonitor.getInstance().release();
    }
}
