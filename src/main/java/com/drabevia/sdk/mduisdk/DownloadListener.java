/*
 * Download callbacks from DownloadManager, invoked on its download thread.
 */
package com.drabevia.sdk.mduisdk;

public interface DownloadListener {
    void onComplete(String pkg);

    void onProgress(String pkg, int progress);
}
