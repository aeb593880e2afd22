// Stand-in for the KS (kwad) ad SDK's loader (com.kwad.sdk.api): loads one placeholder interstitial ad.
package com.kwad.sdk.api;

import java.util.Collections;
import java.util.List;

import adstub.PlaceholderAd;

/**
 * Every load here reports one ad for the scene's position and never calls onError, unlike a real
 * SDK load.
 */
public class KsLoadManager {
    KsLoadManager() {
    }

    public void loadInterstitialAd(final KsScene scene, final InterstitialAdListener listener) {
        PlaceholderAd.later(new Runnable() {
            @Override
            public void run() {
                listener.onRequestResult(1);
                listener.onInterstitialAdLoad(Collections.singletonList(new KsInterstitialAd(scene.posId)));
            }
        });
    }

    public interface InterstitialAdListener {
        void onError(int code, String message);

        void onRequestResult(int adNumber);

        void onInterstitialAdLoad(List<KsInterstitialAd> ads);
    }
}
