package com.qihoo.browser.v5plugin.api.model;

/** A plugin download's outcome (0 = downloaded). */
public class DownloadResult {
    public int code;
}
