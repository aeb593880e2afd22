package com.qihoo.browser.v5plugin.api;

import com.qihoo.browser.v5plugin.api.model.DownloadResult;
import com.qihoo.browser.v5plugin.api.model.InstallResult;

/** Told how a plugin's download and install went. */
public interface IResultListener {
    void onInstall(InstallResult result);

    void onDownload(DownloadResult result);
}
