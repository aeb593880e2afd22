// Stand-in for the KS (kwad) ad SDK's start (com.kwad.sdk.api): gives the loader once started.
package com.kwad.sdk.api;

import android.content.Context;

public class KsAdSDK {
    private static KsLoadManager loadManager;

    public static void init(Context context) {
        loadManager = new KsLoadManager();
    }

    /** null until the SDK is started */
    public static KsLoadManager getLoadManager() {
        return loadManager;
    }
}
