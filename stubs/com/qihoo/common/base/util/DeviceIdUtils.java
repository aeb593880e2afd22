// Stand-in for the vendor's common library (com.qihoo.common), which no registry serves.
package com.qihoo.common.base.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class DeviceIdUtils {
    public static String getExtraId() { return Build.SERIAL; }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getFallbackId(Context context) {
        return HashHelper.hash(getAndroidId(context) + Build.MODEL + Build.MANUFACTURER);
    }
}
