package com.qihoo.browser.v5plugin.api.model;

/** A plugin install's outcome (0 = installed). */
public class InstallResult {
    public int code;
}
