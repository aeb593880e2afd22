package com.qihoo.browser.util;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;

import java.util.Locale;

/** Checks and display forms of addresses. */
public class UrlUtils {
    /** http and https. */
    public static boolean isWebScheme(String scheme) {
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /** The address without its http(s):// and trailing slash. */
    public static String getDisplayUrl(String url) {
        if (url == null) return "";
        String s = url.replaceFirst("(?i)^https?://", "");
        return s.endsWith("/") ? s.substring(0, s.length() - 1) : s;
    }

    /** An http(s) address with a host. */
    public static boolean isNetworkUrl(String url) {
        if (TextUtils.isEmpty(url)) return false;
        Uri uri = Uri.parse(url);
        return isWebScheme(uri.getScheme()) && !TextUtils.isEmpty(uri.getHost());
    }

    /** The browser's own pages and local files. */
    public static boolean isSpecialUrl(String url) {
        if (url == null) return false;
        String lower = url.toLowerCase(Locale.US);
        return lower.startsWith("about:") || lower.startsWith("file://") || lower.startsWith("chrome-distiller:");
    }

    /** Script and data addresses are never kept. */
    public static boolean isBlockedUrl(String url) {
        String lower = url == null ? "" : url.trim().toLowerCase(Locale.US);
        return lower.startsWith("javascript:") || lower.startsWith("data:");
    }

    /** A web address with or without its scheme, or a special page. */
    public static boolean isValidUrl(String url) {
        if (TextUtils.isEmpty(url) || url.contains(" ")) return false;
        return isSpecialUrl(url) || Patterns.WEB_URL.matcher(url).matches();
    }
}
