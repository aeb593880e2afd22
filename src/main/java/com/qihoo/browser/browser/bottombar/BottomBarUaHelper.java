/*
 * Keeps a list of named user agents as one JSON array string under user_ua_items in the browser
 * preferences. loadItems parses it, and when the list comes out empty it falls back to one checked
 * item built from the custom user agent setting. saveItems writes the whole list back over what
 * was stored. isUserUa and isOnline are standalone checks for callers deciding which user agent
 * applies.
 */
package com.qihoo.browser.browser.bottombar;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.qihoo.browser.AppContext;
import com.qihoo.browser.settings.AppSettings;
import com.truefruit.browser.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's saved user agents (name and value), kept in the settings store. With none saved, the
 * custom user agent edited on its settings screen is the one entry.
 */
public class BottomBarUaHelper {
    private static final String KEY_ITEMS = "user_ua_items";

    /**
     * checked marks the entry in use; nothing in this class limits how many entries are checked.
     */
    public static class UaItem {
        public String title;
        public String value;
        public boolean checked;

        public UaItem(String title, String value, boolean checked) {
            this.title = title;
            this.value = value;
            this.checked = checked;
        }

        public void setChecked(boolean checked) { this.checked = checked; }
    }

    public static List<UaItem> loadItems() {
        List<UaItem> items = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(AppSettings.BrowserSettings.prefs().getString(KEY_ITEMS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                items.add(new UaItem(o.optString("title"), o.optString("value"), o.optBoolean("checked")));
            }
        } catch (JSONException e) {
            // A malformed stored string drops every item, even those parsed before the error, so
            // the fallback below can apply.
            items.clear();
        }
        String name = AppSettings.BrowserSettings.getCustomUa();
        if (items.isEmpty() && !TextUtils.isEmpty(name)) {
            // The title is the custom setting, and the value comes from ua_value, or is the title
            // itself when that key is absent.
            items.add(new UaItem(name, AppSettings.BrowserSettings.prefs().getString("ua_value", name), true));
        }
        return items;
    }

    public static void saveItems(List<UaItem> items) {
        JSONArray array = new JSONArray();
        if (items != null) {
            for (UaItem item : items) {
                try {
                    array.put(new JSONObject().put("title", item.title).put("value", item.value).put("checked", item.checked));
                } catch (JSONException ignored) {
                    // a title or value JSON can't hold is left out
                }
            }
        }
        // A null list stores an empty array; apply writes in the background.
        AppSettings.BrowserSettings.edit().putString(KEY_ITEMS, array.toString()).apply();
    }

    /** True when the user agent setting is one of the saved-user-agent modes (online / offline). */
    public static boolean isUserUa(String userAgent) {
        Context c = AppContext.getContext();
        return c.getString(R.string.a6k).equals(userAgent) || c.getString(R.string.a6j).equals(userAgent);
    }

    /** True while the device has a network connection. */
    public static boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Having no connectivity service and having no active network both count as offline.
        return info != null && info.isConnected();
    }
}
