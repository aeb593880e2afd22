package com.qihoo.browser.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;

import com.qihoo.browser.AppContext;
import com.qihoo.browser.BrowserActivity;
import com.truefruit.browser.R;

/** Pins a launcher shortcut that opens an address in the browser. */
public class ShortCutUtil {
    public static boolean create(String url, String title) {
        Context context = AppContext.getContext();
        Intent open = new Intent(context, BrowserActivity.class);
        open.setAction(BrowserActivity.ACTION_SHORTCUT);
        open.setData(Uri.parse(url));
        ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(context, url)
                .setShortLabel(title)
                .setIcon(IconCompat.createWithResource(context, R.drawable.b1d))
                .setIntent(open)
                .build();
        return ShortcutManagerCompat.requestPinShortcut(context, info, null);
    }
}
