// Stand-in for the CSJ (bytedance) ad SDK's ad manager (com.bytedance.sdk.openadsdk).
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTAdManager {
    TTAdManager() {
    }

    public TTAdNative createAdNative(Activity activity) {
        return new TTAdNative(activity);
    }
}
