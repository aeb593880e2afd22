/*
 * Turns a link's userName and path query parameters into a weixin deep link and starts it in the
 * chat app. When that app isn't installed, it shows a toast instead.
 */
package com.drabevia.sdk.mduisdk.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.drabevia.sdk.mduisdk.utils.ToastUtils;

/** Opens a chat app's mini program (userName, path of the link) through the chat app's intent. */
public class MiniProgramUtil {
    public static void openMiniProgram(String url, Context context) {
        Uri link = Uri.parse(url);
        Uri target = new Uri.Builder().scheme("weixin").authority("dl").path("business/")
                .appendQueryParameter("appid", link.getQueryParameter("userName"))
                .appendQueryParameter("path", link.getQueryParameter("path")).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, target);
        // Pinning the package stops another app that claims the scheme from handling the link.
        intent.setPackage("com.tencent.mm");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Resolving first avoids ActivityNotFoundException when the package isn't installed.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            ToastUtils.showToast(context, "请先安装微信");
            return;
        }
        context.startActivity(intent);
    }
}
