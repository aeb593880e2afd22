/*
 * Builds the config service URL from settings and fetches one config by key from it;
 * getConfigNames fetches the index and joins its keys.
 */
package com.qihoo.browser.cloudconfig.items;

import com.qihoo.browser.settings.AppSettings;
import com.qihoo.net.ImageLoader;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.Iterator;

/**
 * The cloud config's index: which configs the config service holds (key "qihoo_cloud_index_version",
 * a JSON object of name to version). The service is at the "service_url" setting.
 */
public class IndexVersion {
    public static final String INDEX_KEY = "qihoo_cloud_index_version";

    /** The config service's address. */
    public static String getConfigUrl() {
        return AppSettings.BrowserSettings.prefs().getString("service_url", "") + "/c/v2";
    }

    /** The configured names, comma-separated ("" when the index cannot be had). Blocks: call off the main thread. */
    public static String getConfigNames() {
        try {
            JSONObject index = new JSONObject(fetch(INDEX_KEY));
            StringBuilder names = new StringBuilder();
            // An index {"a":3,"b":5} yields "a,b", and the versions are ignored. Any failure,
            // whether in fetching or from JSON that is not an object, returns an empty string.
            for (Iterator<String> it = index.keys(); it.hasNext(); ) {
                if (names.length() > 0) names.append(',');
                names.append(it.next());
            }
            return names.toString();
        } catch (Exception e) {
            return "";
        }
    }

    static String fetch(String key) throws Exception {
        // The key is URL-encoded, so characters such as & or spaces cannot break the query.
        return ImageLoader.get(getConfigUrl() + "?key=" + URLEncoder.encode(key, "UTF-8"));
    }
}
