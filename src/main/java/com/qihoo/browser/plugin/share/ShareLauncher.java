/*
 * One shared instance carries the share between calls: withInfo and withType set it, buildIntent
 * turns it into an ACTION_SEND intent and launch wraps that in a chooser. withInfo must come
 * before either, and a share lasts until the next withInfo.
 */
package com.qihoo.browser.plugin.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.qihoo.browser.AppContext;
import com.qihoo.browser.plugin.aidl.entity.ShareInfo;

import java.io.File;

/** Hands a share to the apps that take it (the system's share chooser): the image when there is one, else the text. */
public class ShareLauncher {
    private static final ShareLauncher sInstance = new ShareLauncher();
    private ShareInfo mInfo;
    private int mType;

    public static ShareLauncher getInstance() {
        return sInstance;
    }

    public ShareLauncher withInfo(ShareInfo info) {
        mInfo = info;
        return this;
    }

    public ShareLauncher withType(int type) {
        mType = type;
        return this;
    }

    public Intent buildIntent() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.putExtra(Intent.EXTRA_SUBJECT, mInfo.mTitle);
        send.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(mInfo.mUrl) ? mInfo.mContent : mInfo.mContent + " " + mInfo.mUrl);
        if (!TextUtils.isEmpty(mInfo.mImgPath)) {
            send.setType("image/*");
            send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(mInfo.mImgPath)));
        } else {
            send.setType("text/plain");
        }
        return send;
    }

    public void launch() {
        Context context = AppContext.getCurrentContext();
        Intent chooser = Intent.createChooser(buildIntent(), mInfo.mTitle);
        // The current context need not be an activity, and starting an activity from one that is
        // not needs a new task.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
