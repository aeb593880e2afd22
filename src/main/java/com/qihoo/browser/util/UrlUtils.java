package com.qihoo.browser.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Patterns;

import java.util.Locale;

/** Tests and repairs of the addresses users type, pages open and bookmarks keep. */
public class UrlUtils {
    public static final String HOME_PAGE_URL = "about:home";

    private static String lower(String url) {
        // Null becomes "", so every predicate built on lower() returns false for null.
        return url == null ? "" : url.trim().toLowerCase(Locale.ROOT);
    }

    public static boolean isNetworkUrl(String url) {
        String u = lower(url);
        return u.startsWith("http://") || u.startsWith("https://");
    }

    public static boolean isWebScheme(String scheme) {
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /** The browser's own pages (about:...). */
    public static boolean isSpecialUrl(String url) {
        return lower(url).startsWith("about:");
    }

    public static boolean isLocalUrl(String url) {
        String u = lower(url);
        return u.startsWith("file:") || u.startsWith("content:");
    }

    /** Addresses that run code rather than name a page. */
    public static boolean isBlockedUrl(String url) {
        String u = lower(url);
        return u.startsWith("javascript:") || u.startsWith("data:");
    }

    public static boolean isHomePageUrl(String url) {
        // This test does not go through lower(), so case and spaces matter. Empty or null counts
        // as home, and the prefix match also accepts "about:home?x".
        return TextUtils.isEmpty(url) || "about:blank".equals(url) || url.startsWith(HOME_PAGE_URL);
    }

    public static boolean hasScheme(String url) {
        // A scheme is a letter, then letters, digits, '+', '.' or '-', then a colon.
        // "example.com:8080/x" therefore matches with "example.com" as its scheme, which is why
        // isUrl and fixUrl also test for host:port.
        return url != null && url.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*");
    }

    /** A web address, with or without its scheme, or a local file. */
    public static boolean isUrl(String text) {
        if (TextUtils.isEmpty(text)) return false;
        String t = text.trim();
        // Text with a space is treated as not an address.
        if (t.contains(" ")) return false;
        if (isNetworkUrl(t) || isLocalUrl(t) || isSpecialUrl(t)) return true;
        // Text with no scheme, or shaped like host:port such as "localhost:8080/a", is checked
        // against Patterns.WEB_URL. Any other scheme, such as "mailto:a@b", is rejected.
        return !hasScheme(t) || t.matches("^[^/:]+:\\d+.*") ? Patterns.WEB_URL.matcher(t).matches() : false;
    }

    public static boolean isValidUrl(String url) {
        return formatUrl(url) != null;
    }

    /** Trims and adds http:// when the address has no scheme; "" when it has spaces or nothing in it. */
    public static String fixUrl(String url) {
        if (url == null) return "";
        String u = url.trim();
        if (u.isEmpty() || u.contains(" ")) return "";
        if (!hasScheme(u) || u.matches("^[^/:]+:\\d+.*")) return "http://" + u;
        int colon = u.indexOf(':');
        return u.substring(0, colon).toLowerCase(Locale.ROOT) + u.substring(colon);
    }

    public static String normalizeUrl(String url) {
        String fixed = fixUrl(url);
        // Where fixUrl gives "" because of spaces or emptiness, the trimmed input is returned
        // instead.
        return fixed.isEmpty() ? (url == null ? "" : url.trim()) : fixed;
    }

    /** The fixed address when it names a host (or is a local or special page), else null. */
    public static String formatUrl(String url) {
        String fixed = fixUrl(url);
        if (fixed.isEmpty()) return null;
        // Local and about: addresses pass without a host check.
        if (isLocalUrl(fixed) || isSpecialUrl(fixed)) return fixed;
        // Any other scheme, such as ftp: or mailto:, gives null here.
        if (!isNetworkUrl(fixed)) return null;
        Uri uri = Uri.parse(fixed);
        String host = uri.getHost();
        if (TextUtils.isEmpty(host) || !(host.contains(".") || "localhost".equals(host))
                || !Patterns.WEB_URL.matcher(fixed).matches()) {
            return null;
        }
        return fixed;
    }

    public static String parseUrl(String url) {
        return formatUrl(url);
    }

    /** The address as the user reads it: without scheme and trailing slash. */
    public static String getDisplayUrl(String url) {
        if (url == null) return "";
        String u = url.replaceFirst("(?i)^https?://", "");
        return u.endsWith("/") ? u.substring(0, u.length() - 1) : u;
    }

    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) return null;
        // A file URI gives its path directly. A content URI is queried for the DATA column of its
        // first row, and any exception there gives null. Every other scheme gives null.
        if ("file".equals(uri.getScheme())) return uri.getPath();
        if ("content".equals(uri.getScheme())) {
            try (Cursor c = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                if (c != null && c.moveToFirst()) return c.getString(0);
            } catch (Exception ignored) {
                return null;
            }
        }
        return null;
    }
}
