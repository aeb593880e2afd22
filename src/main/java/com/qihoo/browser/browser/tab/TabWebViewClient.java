package com.qihoo.browser.browser.tab;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.browser.util.UrlUtils;
import com.qihoo.webkit.WebView;
import com.qihoo.webkit.WebViewClient;

/** The tab's page client: web addresses load in the tab, other schemes (tel:, intent:...) go to the app that takes them. */
public class TabWebViewClient extends WebViewClient {
    protected Activity mActivity;
    protected Tab mTab;

    public TabWebViewClient(Activity activity, Tab tab) {
        mActivity = activity;
        mTab = tab;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url == null || UrlUtils.isNetworkUrl(url) || UrlUtils.isSpecialUrl(url) || UrlUtils.isLocalUrl(url)) {
            return false;
        }
        if (mActivity != null) {
            try {
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                mActivity.startActivity(intent);
            } catch (Exception ignored) {
                // no app takes this address: the page stays where it is
            }
        }
        return true;
    }

    public void destroy() {
        mActivity = null;
        mTab = null;
    }
}
