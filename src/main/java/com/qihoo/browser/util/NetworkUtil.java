/*
 * Classifies the active network, from the app context's ConnectivityManager, as none, Wi-Fi,
 * mobile or other.
 */
package com.qihoo.browser.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.qihoo.browser.AppContext;

/** The kind of network the device is on. */
public class NetworkUtil {
    public enum NetworkType { TYPE_NONE, TYPE_WIFI, TYPE_MOBILE, TYPE_OTHER }

    public static NetworkType getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A missing service, no active network, or one that is present but not yet connected all
        // count as TYPE_NONE.
        if (info == null || !info.isConnected()) return NetworkType.TYPE_NONE;
        if (info.getType() == ConnectivityManager.TYPE_WIFI) return NetworkType.TYPE_WIFI;
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) return NetworkType.TYPE_MOBILE;
        // Any other connected transport, such as Ethernet, VPN or Bluetooth, is TYPE_OTHER.
        return NetworkType.TYPE_OTHER;
    }
}
