/*
 * Builds request addresses by joining the stored server base, a path and the URI-encoded channel
 * id. Each public method then appends its own query parameters. The page-show report is sent as a
 * URL through EventDispatcher.
 */
package com.drabevia.sdk.mduisdk.url;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.drabevia.sdk.mduisdk.Constants;
import com.drabevia.sdk.mduisdk.EventDispatcher;
import com.drabevia.sdk.mduisdk.util.PrefUtil;

/** The task server's addresses, from the server address the host set (MdTaskSdk.init). */
public class UrlBuilder {
    public static String build(Context context, String path) {
        PrefUtil prefs = PrefUtil.getInstance(context);
        // Unset keys read as empty strings, so before setup this yields e.g. "/main?channel=".
        // Only the channel is encoded; the base is used as stored.
        return prefs.getString(Constants.KEY_SERVER_URL) + path + "?channel="
                + Uri.encode(prefs.getString(Constants.KEY_CHANNEL_ID));
    }

    public static String getTaskUrl(Activity activity, int type) {
        // Appends after the channel, e.g. type 2 gives <base>/task?channel=<id>&type=2.
        return build(activity, "/task") + "&type=" + type;
    }

    public static String getMainUrl(Activity activity) {
        return getMainUrlByContext(activity);
    }

    public static String getMainUrlByContext(Context context) {
        return build(context, "/main");
    }

    public static String getExtraUrl(Activity activity) {
        return getExtraUrlByContext(activity);
    }

    public static String getExtraUrlByContext(Context context) {
        return build(context, "/extra");
    }

    public static void reportPageShow(Context context, String from) {
        // from is URI-encoded, so spaces or ampersands in it can't split the query.
        EventDispatcher.send(build(context, "/pageshow") + "&from=" + Uri.encode(from));
    }
}
