package com.qihoo.browser.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/** The system clipboard. */
public class ClipboardUtils {
    public static void copyText(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText(null, text));
    }
}
