/*
 * Asks the launcher, through ShortcutManager, to pin shortcuts that reopen BrowserActivity with
 * the shortcut action and the URL as data. Each shortcut's id is derived from its URL, which lets
 * the duplicate check compare against the already pinned list. create() is the bookmark entry
 * point with fixed choices: no custom icon, no duplicates, and a toast.
 */
package com.qihoo.browser.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;

import com.qihoo.browser.AppContext;
import com.qihoo.browser.BrowserActivity;
import com.truefruit.browser.R;

/** Launcher shortcuts that open a page in the browser. */
public class ShortCutUtil {

    /**
     * Asks the launcher to pin a shortcut opening url under label. icon is a Bitmap or null (the app
     * icon). Without allowDuplicate, a url already pinned is not asked for again. showToast tells the
     * user the request went out.
     */
    public static boolean createShortcut(Activity activity, String label, String url, Parcelable icon,
                                         boolean allowDuplicate, boolean showToast) {
        // With no Activity, for example when AppContext has no browser activity, the app context
        // is used instead.
        Context context = activity != null ? activity : AppContext.getContext();
        ShortcutManager sm = context.getSystemService(ShortcutManager.class);
        // Returns false without asking when the launcher cannot pin or the URL is empty.
        if (sm == null || !sm.isRequestPinShortcutSupported() || TextUtils.isEmpty(url)) return false;
        String id = "url:" + url;
        if (!allowDuplicate) {
            // Only currently pinned shortcuts are compared; a matching id returns false and
            // nothing is requested.
            for (ShortcutInfo pinned : sm.getPinnedShortcuts()) if (id.equals(pinned.getId())) return false;
        }
        Intent intent = new Intent(BrowserActivity.ACTION_SHORTCUT, Uri.parse(url), context, BrowserActivity.class);
        ShortcutInfo info = new ShortcutInfo.Builder(context, id)
                .setShortLabel(TextUtils.isEmpty(label) ? url : label)
                .setIcon(icon instanceof Bitmap ? Icon.createWithBitmap((Bitmap) icon)
                        : Icon.createWithResource(context, R.drawable.a7p))
                .setIntent(intent)
                .build();
        // requestPinShortcut reports whether the request was sent, not whether the user accepted
        // it. The null callback means acceptance is never reported back.
        boolean requested = sm.requestPinShortcut(info, null);
        // The toast appears only when the request went out.
        if (requested && showToast) ToastHelper.getInstance().show(context, R.string.shortcut_requested);
        return requested;
    }

    /** A shortcut for a bookmark, asked for once. */
    public static boolean create(String url, String title) {
        return createShortcut(AppContext.getBrowserActivity(), title, url, null, false, true);
    }
}
