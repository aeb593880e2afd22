/*
 * Builds one of two query shapes: a page view carries only page, and a task event carries id,
 * action, from, pkg and sign. EventDispatcher.post uses context to build the base URL and appends
 * this query.
 */
package com.drabevia.sdk.mduisdk;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

/** A page opened or a task clicked/started, reported to the task server. */
public class OpenPageEvent {
    final Context context;
    final Uri.Builder query = new Uri.Builder();

    public OpenPageEvent(Context context, String pageKey) {
        this.context = context;
        query.appendQueryParameter("page", pageKey);
    }

    public OpenPageEvent(Activity activity, String id, String action, String from, String pkg, int signType) {
        this.context = activity;
        query.appendQueryParameter("id", id).appendQueryParameter("action", action)
                .appendQueryParameter("from", from).appendQueryParameter("pkg", pkg)
                .appendQueryParameter("sign", String.valueOf(signType));
    }
}
