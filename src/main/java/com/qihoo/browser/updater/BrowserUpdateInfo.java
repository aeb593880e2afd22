/*
 * Filled by UpdateManager.checkUpdate from the service's JSON answer. startDownload later sets
 * filePath and isDownloadComplete on the same instance.
 */
package com.qihoo.browser.updater;

/** A newer release of the browser, as the update service describes it, and its downloaded package. */
public class BrowserUpdateInfo {
    public int versionCode;
    public String versionName;
    public String description;
    public String extraInfo;
    /** Where the package is fetched from. */
    public String url;
    /** Where the downloaded package is kept, and its expected length in bytes (decimal string). */
    public String filePath;
    public String fileSize;
    public boolean isDownloadComplete;
}
