/*
 * Copies plain text to the system clipboard, replacing whatever was there. Both methods do the
 * same thing.
 */
package com.qihoo.browser.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/** Puts text on the system clipboard. */
public class ClipboardUtils {
    public static void copy(Context context, String text) {
        // The clip is plain text with a null label. The cast assumes the clipboard service is
        // present.
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    public static void copyText(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText(null, text));
    }
}
