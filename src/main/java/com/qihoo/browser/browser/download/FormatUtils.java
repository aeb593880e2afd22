/*
 * Turns byte counts into localized size text through Android's Formatter, which takes its locale
 * from context.
 */
package com.qihoo.browser.browser.download;

import android.content.Context;
import android.text.format.Formatter;

/** Sizes as people read them ("1.5 GB"). */
public class FormatUtils {
    public static String formatFileSize(Context context, long bytes) {
        return Formatter.formatFileSize(context, bytes);
    }
}
