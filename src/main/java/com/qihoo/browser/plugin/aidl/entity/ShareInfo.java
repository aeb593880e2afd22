/*
 * A plain Serializable holder with public fields, read directly by share code such as
 * ShareLauncher.
 */
package com.qihoo.browser.plugin.aidl.entity;

import java.io.Serializable;

/** What a share carries: title, text, page address and image file, and the kind of share. */
public class ShareInfo implements Serializable {
    public String mTitle;
    public String mContent;
    public String mUrl;
    public String mOriginalUrl;
    public String mImgPath;
    public int mShareType;
}
