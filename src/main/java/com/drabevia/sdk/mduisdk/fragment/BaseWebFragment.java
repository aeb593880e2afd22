/*
 * Prepares an X5 WebView for the SDK's task pages and handles the traffic between page and app.
 * setupWebView sets page options, exposes the fragment to JavaScript as midong, drives an optional
 * progress bar, offers image saving on long press and routes file uploads to an image picker. The
 * upload callback waits in fileChooserCallback until onActivityResult answers it. callH5Action
 * sends scripts back into the page through H5ActionRunnable on the UI thread.
 */
package com.drabevia.sdk.mduisdk.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.ProgressBar;

import com.drabevia.sdk.mduisdk.TipDialog;
import com.drabevia.sdk.mduisdk.util.IconUtils;
import com.drabevia.sdk.mduisdk.util.LogUtil;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

public class BaseWebFragment extends Fragment {

    protected Context context;
    protected Activity activity;
    /**
     * Holds the page's pending upload request from onShowFileChooser until onActivityResult
     * answers it once and clears it.
     */
    protected ValueCallback<Uri[]> fileChooserCallback;

    public void setupWebView(final WebView webView, final ProgressBar progressBar) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setDomStorageEnabled(true);
        // LOAD_NO_CACHE sends every load to the network, so task pages always show current data.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAllowFileAccess(false);
        // Removes these named JavaScript interfaces from the WebView before midong is added below.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // The third-party cookie and mixed-content settings exist from Lollipop; allowing all
        // mixed content lets an https page load http resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("require", false);
        // The X5 extension may be absent, so any failure here is ignored and video playback keeps
        // the engine's default.
        try {
            webView.getX5WebViewExtension().invokeMiscMethod("setVideoPlaybackRequiresUserGesture", bundle);// 是否需要用户的手势来触发播放，true表示需要
        } catch (Exception e) {
        }

        // Fragment methods marked for JavaScript become callable from the page as midong.<method>.
        webView.addJavascriptInterface(this, "midong");
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int progress) {
                if (progressBar != null) {
                    // At 100 the load is done and the bar is hidden; any lower value shows the bar
                    // and sets it, so the bar reappears when a new load starts.
                    if (progress == 100) {
                        progressBar.setVisibility(View.GONE);
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(progress);
                    }
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, com.tencent.smtt.sdk.ValueCallback<Uri[]> filePathCallback,
                                          WebChromeClient.FileChooserParams fileChooserParams) {
                // Kept until onActivityResult; returning true tells the WebView that the app will
                // answer this callback itself.
                fileChooserCallback = filePathCallback;

                //腾讯X5的文件上传

                openImageChooser();

                return true;
            }
        });
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only image hits offer saving, and getExtra holds the image source passed to
                // IconUtils.saveImage. Returning true consumes the long press; false leaves the
                // default handling in place.
                final WebView.HitTestResult hitTestResult = webView.getHitTestResult();
                if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                        hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("提示");
                    builder.setMessage("保存图片到本地");
                    builder.setPositiveButton("确认",
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    // 下载图片到本地
                                    IconUtils.saveImage(hitTestResult.getExtra(), getContext());
                                }
                            });
                    builder.setNegativeButton("取消", null);
                    builder.create().show();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * A null WebView or an empty action is ignored. If the fragment is detached, getActivity
     * returns null, and the resulting exception is caught and logged rather than thrown.
     */
    public void callH5Action(final WebView webView, final String action) {
        if (webView == null || TextUtils.isEmpty(action)) {
            return;
        }
        try {
            getActivity().runOnUiThread(new H5ActionRunnable(this, webView, action));
        } catch (Exception e) {
            LogUtil.error("hyw", "callH5Action Exception:" + e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * Asks any app that can return an openable image; the request code 0x9001 is matched in
     * onActivityResult.
     */
    public void openImageChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");

        startActivityForResult(Intent.createChooser(intent, "Choose"), 0x9001);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, or no pending callback, are ignored. A picked image is passed on as
        // a one-element array, while cancel or empty data sends null, which ends the page's
        // request. The callback is then cleared, so it is answered only once.
        if (requestCode == 0x9001 && fileChooserCallback != null) {
            fileChooserCallback.onReceiveValue(resultCode == Activity.RESULT_OK && data != null && data.getData() != null
                    ? new Uri[]{data.getData()} : null);
            fileChooserCallback = null;
        }
    }

    /**
     * Shows a fixed dialog saying the network looks abnormal and asking the user to switch to
     * another network.
     */
    public void showNetworkWarning()
    {
        new TipDialog(getActivity(), "注意", "系统检测到您的网络环境异常，为保证你的账号安全，请更换其他网络试试！", null).show();
    }

}
