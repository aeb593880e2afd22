// Stand-in for the CSJ (bytedance) ad SDK's express ad (com.bytedance.sdk.openadsdk): renders and
// shows a placeholder ad.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

import adstub.PlaceholderAd;

public class TTNativeExpressAd {
    private final String codeId;
    private final PlaceholderAd ad = new PlaceholderAd();
    private AdInteractionListener listener;

    TTNativeExpressAd(String codeId) {
        this.codeId = codeId;
    }

    public void setExpressInteractionListener(AdInteractionListener l) {
        listener = l;
    }

    public void render() {
        PlaceholderAd.later(new Runnable() {
            @Override
            public void run() {
                // Always passes a null view and a fixed 300 by 300 size; the real SDK passes the
                // rendered ad view and its size.
                listener.onRenderSuccess(null, 300, 300);
            }
        });
    }

    public void showInteractionExpressAd(Activity activity) {
        ad.show(activity, codeId, new PlaceholderAd.Events() {
            public void onShow() {
                listener.onAdShow(null, 2);
            }

            public void onClick() {
                listener.onAdClicked(null, 2);
            }

            public void onClose() {
                listener.onAdDismiss();
            }
        });
    }

    public interface AdInteractionListener {
        void onAdClicked(android.view.View view, int type);

        void onAdShow(android.view.View view, int type);

        void onRenderFail(android.view.View view, String msg, int code);

        void onRenderSuccess(android.view.View view, float width, float height);

        void onAdDismiss();
    }
}
