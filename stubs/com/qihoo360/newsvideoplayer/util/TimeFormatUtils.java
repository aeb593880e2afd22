// Stand-in for the vendor's video player SDK (com.qihoo360.newsvideoplayer), which no registry serves: a duration
// in milliseconds as "mm:ss" (or "h:mm:ss").
package com.qihoo360.newsvideoplayer.util;

import java.util.Locale;

public class TimeFormatUtils {
    public static String formatDuration(long ms) {
        long s = ms / 1000;
        return s >= 3600 ? String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
                : String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }
}
