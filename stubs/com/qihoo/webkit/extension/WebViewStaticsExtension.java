// Stand-in for the vendor's web engine extension (com.qihoo.webkit), which no registry serves.
package com.qihoo.webkit.extension;

public class WebViewStaticsExtension {
    private static boolean sCrashDebugging;
    private static boolean sEphemeralCookie;
    private static boolean sIncognitoMode;

    /** -1: the engine cannot follow the system font, 0: it depends on the device, 1: it can. */
    public static int canFollowSystemFont() { return 0; }
    public static void setCrashDebuggingEnabled(boolean enabled) { sCrashDebugging = enabled; }

    private static boolean sAdfilterTrace;
    private static boolean sInstalledAdfilterEnabled;
    private static String sInstalledAdfilterPath;

    public static void setAdfilterTraceEnabled(boolean enabled) { sAdfilterTrace = enabled; }
    /** The engine's own ad filter: on or off, and the rules file it reads. */
    public static void setInstalledAdfilterEnable(boolean enabled) { sInstalledAdfilterEnabled = enabled; }
    public static void setInstalledAdfilterPath(String path) { sInstalledAdfilterPath = path; }

    /** The engine's video features: the pinned (tiled) player, play modes, long-press speed. */
    public static boolean hasVideoTopTiled() { return true; }
    public static boolean hasVideoPlayType() { return true; }
    public static boolean hasVideoLongPressRate() { return true; }
    public static void setEphemeralCookie(boolean ephemeral) { sEphemeralCookie = ephemeral; }
    public static boolean isEphemeralCookie() { return sEphemeralCookie; }
    public static void setIncognitoMode(boolean incognito) { sIncognitoMode = incognito; }
    public static boolean isIncognitoMode() { return sIncognitoMode; }
}
