// Stand-in for the news SDK (com.qihoo360.newssdk), which no registry serves: its global switches.
package com.qihoo360.newssdk;

public class NewsSDK {
    private static boolean sStaggerMode;

    /** Whether the news feed is laid out as a staggered (waterfall) list. */
    public static void setStaggerMode(boolean stagger) { sStaggerMode = stagger; }

}
