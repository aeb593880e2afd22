/*
 * Plain serializable record of one download task, with public mutable fields read directly by
 * adapters such as DownloadListAdapter, plus one check that delegates to DownloadUtil.
 */
package com.qihoo.browser.browser.download.ui;

import java.io.Serializable;

/**
 * 每个下载任务相关数据实体
 */
public class DownloadInfo implements Serializable {
    public long id;
    public String title = ""; // 任务标题
    public String description;
    public String url;
    public String filePath;
    public String mimeType; // 文件类型
    public long fileSize = 0; // 文件大小
    public long downloadedSize = 0;
    public long finishTime;
    public long completedBytes = 0;
    public int state;
    public boolean hidden;
    public boolean selected = false;
    public String packageName;
    public int type;
    public String savePath;
    public String tag;
    public long createTime;
    public int priority;
    public int errorCode = 0;
    public boolean completed;
    public int retryCount = 0;
    public int maxRetry = 0;
    public int retryLimit;
    public String thumbnailUrl;
    public double speed;
    public String referrer;
    public String fileHash;
    public byte[] thumbnailBytes;
    public int flags;
    public int category;
    public int deleted;
    public long totalBytes;
    public long lastModified;
    public String uri;
    public boolean locked;
    public String localUri;
    public String m3u8HideFolder;

    /**
     * Returns the result of DownloadUtil.isBittorrentHash applied to filePath, and nothing else. A
     * null filePath is handed to that method as it is.
     */
    public boolean hasValidFile() {
        return DownloadUtil.isBittorrentHash(this.filePath);
    }
}
