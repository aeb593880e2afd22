/*
 * Parses the address and tests its host and path as plain text prefixes; a missing host or path
 * counts as empty and so never matches its test.
 */
package com.qihoo.browser.homepage.news;

import android.net.Uri;

/** Whether an address is a news article of the news feed (a host starting with "news." or a /news/ path). */
public class NewsUrlHelper {
    public static boolean isNewsUrl(String url) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost() == null ? "" : uri.getHost();
        String path = uri.getPath() == null ? "" : uri.getPath();
        return host.startsWith("news.") || path.startsWith("/news/");
    }
}
