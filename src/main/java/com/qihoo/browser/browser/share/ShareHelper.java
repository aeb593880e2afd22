/*
 * Launches the share screen with the given info and takes the launcher's type from the info's own
 * mShareType, so the caller must set that field first.
 */
package com.qihoo.browser.browser.share;

import com.qihoo.browser.plugin.aidl.entity.ShareInfo;
import com.qihoo.browser.plugin.share.ShareLauncher;

/** Shares what the info names through the share screen. */
public class ShareHelper {
    public static void share(ShareInfo info) {
        ShareLauncher.getInstance().withInfo(info).withType(info.mShareType).launch();
    }
}
