/*
 * Holds the single download task that a list row displays; the field is public and can be replaced
 * after construction.
 */
package com.qihoo.browser.browser.download.ui;

/** One row of the download list: the task it shows. */
public class DownloadItemWrapper {
    public DownloadInfo info;

    public DownloadItemWrapper(DownloadInfo info) {
        this.info = info;
    }
}
