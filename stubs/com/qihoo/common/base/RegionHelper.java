// Stand-in for the vendor's common library (com.qihoo.common), which no registry serves.
// The app's region is mainland China; the device matches it when its locale's country is CN.
package com.qihoo.common.base;

import android.content.Context;

import java.util.Locale;

public class RegionHelper {
    public static boolean isRegionMatched(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return "CN".equalsIgnoreCase(locale.getCountry());
    }
}
