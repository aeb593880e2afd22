/*
 * Loads and immediately shows an interstitial ad from one of three ad SDKs on behalf of a page in
 * a WebView. Every stage is reported back to that page by evaluating
 * receiveInterstitialResult(event, type[, message]). loadAndShowAd records the source tag and
 * hands off to the matching loader, whose SDK callbacks send load_success, load_fail, display,
 * click and close and show the ad once it is ready. adType is shared by every callback, so a later
 * loadAndShowAd call changes the tag that still-pending callbacks of an earlier request report.
 * All page calls go through callH5, which moves to the UI thread.
 */
package com.drabevia.sdk.mduisdk.ad.interstitial;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsInterstitialAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.drabevia.sdk.mduisdk.ad.AdSdkInit;
import com.drabevia.sdk.mduisdk.utils.ToastUtils;
import com.drabevia.sdk.mduisdk.util.LogUtil;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

import java.util.List;

// H5调起各广告源的插屏广告

public class InterstitialManager {
    /**
     * Used both as the context for the SDKs and for runOnUiThread in callH5.
     */
    private Activity activity;
    private TTAdNative ttAdNative;
    /**
     * Latest loaded CSJ ad; renderTtAd and onRenderSuccess read this field rather than a callback
     * argument.
     */
    private TTNativeExpressAd ttExpressAd;
    private UnifiedInterstitialAD gdtAd;
    private KsInterstitialAd ksAd;
    private WebView webView;
    /**
     * Source tag from the last loadAndShowAd call, echoed as the second argument of every page
     * event.
     */
    private String adType;
    /**
     * Position id of the last built GDT ad, updated whenever prepareGdtAd creates one.
     */
    private String gdtPosId;

    public InterstitialManager(Activity act, WebView webView) {
        this.activity = act;
        this.webView = webView;
    }

    /**
     * 展示插屏广告
     */
    private void renderTtAd() {
        // render is asynchronous; on success the listener bound in bindTtListener shows the ad.
        if (ttExpressAd != null) {
            ttExpressAd.render();
        } else {
            // Reached only when no ad has been loaded, so the user sees a toast and the page gets
            // no event.
            ToastUtils.showToast(activity, "请先加载广告");
        }
    }


    /**
     * Maps the CSJ ad's callbacks to page events; a render failure sends nothing, so the page then
     * hears neither display nor close.
     */
    private void bindTtListener(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                callH5("receiveInterstitialResult('click','" + adType + "')");
            }

            @Override
            public void onAdShow(View view, int type) {
                callH5("receiveInterstitialResult('display','" + adType + "')");
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // Shows the ad held in the field, which is the ad this listener was bound to
                // unless a newer load has replaced it.
                ttExpressAd.showInteractionExpressAd(activity);
            }

            @Override
            public void onAdDismiss() {
                callH5("receiveInterstitialResult('close','" + adType + "')");
            }
        });
    }

    /**
     * width and height are the accepted express view size in the ad slot; loadAndShowAd always
     * passes 300 by 300.
     */
    private void loadTtAd(String adid, int width, int height) {
        // An empty id fails at once with the text "adid == null" and the SDK is never contacted.
        if (TextUtils.isEmpty(adid)) {
            callH5("receiveInterstitialResult('load_fail','" + adType + "','" + "adid == null" + "')");
            return;
        }
        // The native loader is created lazily on first use and reused for every later CSJ load.
        if (ttAdNative == null)
            ttAdNative = AdSdkInit.getAdManager().createAdNative(activity);

        //准备一个广告位参数
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adid)
                .setAdCount(1)
                //模版广告设置宽高
                .setExpressViewAcceptedSize(width, height)
                .build();

        ttAdNative.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                callH5("receiveInterstitialResult('load_fail','" + adType + "','" + message + "')");
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                // An empty result returns silently, so the page receives neither load_success nor
                // load_fail.
                if (list == null || list.size() == 0) {
                    return;
                }
                // Only the first ad is used, matching the single ad requested by setAdCount(1).
                ttExpressAd = list.get(0);
                bindTtListener(ttExpressAd);
                // load_success is sent before rendering starts, so display arrives only after the
                // render succeeds.
                callH5("receiveInterstitialResult('load_success','" + adType + "')");
                renderTtAd();
            }
        });
    }

    private void loadGdtAd(String adid) {
        if (TextUtils.isEmpty(adid)) {
            callH5("receiveInterstitialResult('load_fail','" + adType + "','" + "adid == null" + "')");
            return;
        }
        // prepareGdtAd always hands back a fresh ad, and loadAD starts the request whose outcome
        // arrives in its listener.
        gdtAd = prepareGdtAd(adid);
        gdtAd.loadAD();
    }

    /**
     * 准备广点通插屏广告
     */
    private UnifiedInterstitialAD prepareGdtAd(String adid) {
        // The previous ad is closed and destroyed first; because the field is then null, the check
        // below always passes and a new ad is built on every call.
        if (gdtAd != null) {
            gdtAd.close();
            gdtAd.destroy();
            gdtAd = null;
        }
        if (!adid.equals(gdtPosId) || gdtAd == null) {
            gdtAd = new UnifiedInterstitialAD(activity, adid,
                    new UnifiedInterstitialADListener() {
                        @Override
                        public void onADReceive() {
                            callH5("receiveInterstitialResult('load_success','" + adType + "')");
                            // The ad is shown as soon as it is received, right after the page
                            // learns of the successful load.
                            gdtAd.show();
                        }

                        @Override
                        public void onVideoCached() {
                        }

                        @Override
                        public void onNoAD(AdError adError) {
                            callH5("receiveInterstitialResult('load_fail','" + adType + "','" + adError.getErrorMsg() + "')");
                        }

                        @Override
                        public void onADOpened() {
                        }

                        @Override
                        public void onADExposure() {
                            callH5("receiveInterstitialResult('display','" + adType + "')");
                        }

                        @Override
                        public void onADClicked() {
                            callH5("receiveInterstitialResult('click','" + adType + "')");
                        }

                        @Override
                        public void onADLeftApplication() {
                        }

                        @Override
                        public void onADClosed() {
                            callH5("receiveInterstitialResult('close','" + adType + "')");
                        }
                    });
            // Records the id the current ad was built for.
            gdtPosId = adid;
        }
        return gdtAd;
    }

    /**
     * 加载快手插屏广告
     */
    private void loadKsAd(String adid) {
        if (TextUtils.isEmpty(adid)) {
            callH5("receiveInterstitialResult('load_fail','" + adType + "','" + "adid == null" + "')");
            return;
        }
        // Drops any earlier reference before the new request.
        ksAd = null;
        // Long.parseLong throws NumberFormatException for a non-numeric id; it propagates to
        // loadAndShowAd, which reports load_fail with the exception message.
        KsScene scene = new KsScene.Builder(Long.parseLong(adid)).build();
        KsAdSDK.getLoadManager().loadInterstitialAd(scene, new KsLoadManager.InterstitialAdListener() {
            @Override
            public void onError(int code, String message) {
                callH5("receiveInterstitialResult('load_fail','" + adType + "','" + message + "')");
            }

            @Override
            public void onRequestResult(int adNumber) {
            }

            @Override
            public void onInterstitialAdLoad(List<KsInterstitialAd> ksInterstitialAdList) {
                // A null or empty list sends no event to the page.
                if (ksInterstitialAdList != null && !ksInterstitialAdList.isEmpty()) {
                    KsInterstitialAd adItem = ksInterstitialAdList.get(0);
                    adItem.setAdInteractionListener(new KsInterstitialAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked() {
                            callH5("receiveInterstitialResult('click','" + adType + "')");
                        }

                        @Override
                        public void onAdShow() {
                            callH5("receiveInterstitialResult('display','" + adType + "')");
                        }

                        @Override
                        public void onAdClosed() {
                            callH5("receiveInterstitialResult('close','" + adType + "')");
                        }

                        @Override
                        public void onPageDismiss() {
                        }

                        @Override
                        public void onSkippedAd() {
                        }

                        @Override
                        public void onDownloadTipsDialogShow() {
                        }

                        @Override
                        public void onDownloadTipsDialogDismiss() {
                        }

                        @Override
                        public void onDownloadTipsDialogCancel() {
                        }
                    });

                    // Success is reported just before showing; the null argument is passed as the
                    // show settings.
                    callH5("receiveInterstitialResult('load_success','" + adType + "')");
                    adItem.showInterstitialAd(activity, null);
                }
            }
        });
    }

    /**
     * 统一在这里调H5的方法。
     */
    public void callH5(final String script) {
        // Logged before the checks, so dropped scripts still appear in the log.
        LogUtil.i("InterstitialManager", "callH5Action:" + script);
        // Without a WebView or with an empty script the call is dropped silently.
        if (webView == null || TextUtils.isEmpty(script))
            return;

        try {
            // The WebView may only be driven from the UI thread, and SDK callbacks can arrive on
            // other threads.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // From KITKAT on the script is evaluated with a result callback that logs the
                    // returned value; older versions run it by loading a javascript: URL, which
                    // returns nothing.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        webView.evaluateJavascript("javascript:" + script, new ValueCallback() {
                            public void handleResponse(String response) {
                                LogUtil.i("InterstitialManager", "callH5Action " + script + " response:" + response);
                            }

                            @Override
                            public void onReceiveValue(Object value) {
                                handleResponse((String) value);
                            }
                        });
                    } else {
                        webView.loadUrl("javascript:" + script);
                    }
                }
            });

        } catch (Exception e) {
            // Only failures while posting the Runnable are caught here; errors thrown later inside
            // run() are not.
            LogUtil.d("InterstitialManager", "callH5Action Exception:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Js端加载广告，并且在广告加载成功后弹出
     */
    public void loadAndShowAd(String adid, String type) {
        // Set before dispatching so that both synchronous failures and later SDK callbacks report
        // this type.
        this.adType = type;
        try {
            // "CSJ", "YLH" and "KS" choose the CSJ, GDT and KS loaders; any other type does
            // nothing and sends no event.
            if ("CSJ".equals(adType)) {
                loadTtAd(adid, 300, 300);
            } else if ("YLH".equals(adType)) {
                loadGdtAd(adid);
            } else if ("KS".equals(adType)) {
                loadKsAd(adid);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("InterstitialManager", "loadAndShowAd exception:" + e.toString());
            // Any synchronous exception, such as a non-numeric KS id, becomes a load_fail event
            // carrying the exception message.
            callH5("receiveInterstitialResult('load_fail','" + adType + "','" + e.getMessage() + "')");
        }
    }
}
