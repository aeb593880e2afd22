// Stand-in for the KS (kwad) ad SDK's interstitial ad (com.kwad.sdk.api): shows a placeholder ad.
package com.kwad.sdk.api;

import android.app.Activity;

import adstub.PlaceholderAd;

/**
 * Shows a placeholder ad rather than a served one, and only show, click and close reach the
 * listener, unlike the SDK's interstitial.
 */
public class KsInterstitialAd {
    private final long posId;
    private final PlaceholderAd ad = new PlaceholderAd();
    private AdInteractionListener listener;

    KsInterstitialAd(long posId) {
        this.posId = posId;
    }

    public void setAdInteractionListener(AdInteractionListener l) {
        listener = l;
    }

    public void showInterstitialAd(Activity activity, Object config) {
        ad.show(activity, String.valueOf(posId), new PlaceholderAd.Events() {
            public void onShow() {
                listener.onAdShow();
            }

            public void onClick() {
                listener.onAdClicked();
            }

            public void onClose() {
                listener.onAdClosed();
                listener.onPageDismiss();
            }
        });
    }

    public interface AdInteractionListener {
        void onAdClicked();

        void onAdShow();

        void onAdClosed();

        void onPageDismiss();

        void onSkippedAd();

        void onDownloadTipsDialogShow();

        void onDownloadTipsDialogDismiss();

        void onDownloadTipsDialogCancel();
    }
}
