// Stand-in for the CSJ (bytedance) ad SDK's start (com.bytedance.sdk.openadsdk): gives the ad manager.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    public static TTAdManager init(Context context) {
        return new TTAdManager();
    }
}
