/*
 * Starts three ad SDKs in one call and keeps the manager returned by one of them for later
 * lookups.
 */
package com.drabevia.sdk.mduisdk.ad;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.kwad.sdk.api.KsAdSDK;
import com.qq.e.comm.managers.GDTAdSdk;

/** Starts the ad SDKs (CSJ, YLH/GDT, KS). */
public class AdSdkInit {
    /**
     * Null until init runs; getAdManager returns whatever the most recent init stored.
     */
    private static TTAdManager adManager;

    public static void init(Context context) {
        adManager = TTAdSdk.init(context);
        GDTAdSdk.init(context);
        KsAdSDK.init(context);
    }

    public static TTAdManager getAdManager() {
        return adManager;
    }
}
