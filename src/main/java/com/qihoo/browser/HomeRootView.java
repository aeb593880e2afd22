package com.qihoo.browser;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.truefruit.browser.R;

/** The browser screen's root: the address line, the tab's web view and the bottom bar. */
public class HomeRootView extends LinearLayout {
    private final BrowserActivity mActivity;
    private final TextView mUrlView;
    private final WebView mWebView;
    private final TabPageFlipper mTabPageFlipper = new TabPageFlipper();
    private final BottomBarManager mBottomBarManager = new BottomBarManager();

    public HomeRootView(BrowserActivity activity) {
        super(activity);
        mActivity = activity;
        setOrientation(VERTICAL);
        mUrlView = new TextView(activity);
        mUrlView.setSingleLine(true);
        addView(mUrlView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mUrlView.setOnLongClickListener(v -> {
            showUrlActions();
            return true;
        });
        mWebView = new WebView(activity);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                mUrlView.setText(url);
            }
        });
        addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout bar = new LinearLayout(activity);
        bar.setGravity(Gravity.CENTER);
        addButton(bar, R.string.browser_back, BottomBarManager.ACTION_BACK);
        addButton(bar, R.string.browser_forward, BottomBarManager.ACTION_FORWARD);
        addButton(bar, R.string.browser_menu, BottomBarManager.ACTION_MENU);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        bar.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> com.qihoo.browser.browser.BrowserView.bottomBarHeight = b - t);
    }

    private void addButton(LinearLayout bar, int textRes, int action) {
        Button button = new Button(getContext());
        button.setText(textRes);
        button.setTag(action);
        button.setOnClickListener(v -> mBottomBarManager.actionPerformed((Integer) v.getTag()));
        bar.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public void loadUrl(String url) {
        mUrlView.setText(url);
        mWebView.loadUrl(url);
    }

    public void loadStartPage() {
        mUrlView.setText(R.string.browser_start_page);
        mWebView.loadDataWithBaseURL(null, getContext().getString(R.string.browser_start_page), "text/html", "utf-8", null);
    }

    public boolean goBack() {
        if (!mWebView.canGoBack()) return false;
        mWebView.goBack();
        return true;
    }

    /** Offers the current page as a launcher shortcut. */
    public void showAddToHomeScreen() {
        String url = mWebView.getUrl();
        if (android.text.TextUtils.isEmpty(url)) return;
        String title = mWebView.getTitle();
        com.qihoo.browser.dialog.AddToHomeScreenDialog dialog = new com.qihoo.browser.dialog.AddToHomeScreenDialog(
                mActivity, android.text.TextUtils.isEmpty(title) ? url : title, url);
        if (mWebView.getFavicon() != null) dialog.setIcon(mWebView.getFavicon());
        dialog.show();
    }

    /** The URL bar's long-press menu: copy the address (row 0), add the page to the home screen (row 1). */
    public void showUrlActions() {
        com.qihoo.browser.dialog.ActionPopup popup = new com.qihoo.browser.dialog.ActionPopup(mActivity);
        popup.hideAll();
        popup.showItem(R.string.copy_url, 0);
        popup.showItem(R.string.v_, 1);
        popup.setTag(mWebView.getUrl());
        popup.setListener((type, tag) -> {
            if (type == 0) {
                android.content.ClipboardManager cm = mActivity.getSystemService(android.content.ClipboardManager.class);
                cm.setPrimaryClip(android.content.ClipData.newPlainText("url", String.valueOf(tag)));
                com.qihoo.browser.util.ToastHelper.getInstance().show(mActivity, R.string.copy_url_done);
            } else if (type == 1) {
                showAddToHomeScreen();
            }
        });
        popup.showNearAnchor(mUrlView, -1, false);
    }

    public WebView getWebView() { return mWebView; }

    public TabPageFlipper getTabPageFlipper() { return mTabPageFlipper; }

    public BottomBarManager getBottomBarManager() { return mBottomBarManager; }

    /** Lays the tab's pages out again when the fold screen is expanded or folded. */
    public class TabPageFlipper {
        public void onExpandScreenChanged(boolean expand, boolean animate) {
            AppContext.setExpandScreen(expand);
            requestLayout();
        }
    }

    /** Carries out the bar's actions; each bar button's tag is its action code. */
    public class BottomBarManager {
        public static final int ACTION_SETTINGS = 66125825;
        public static final int ACTION_BACK = 66125826;
        public static final int ACTION_MENU = 66125830;
        public static final int ACTION_FORWARD = 65536006;

        public void actionPerformed(int action) {
            switch (action) {
                case ACTION_BACK: goBack(); break;
                case ACTION_FORWARD: if (mWebView.canGoForward()) mWebView.goForward(); break;
                case ACTION_MENU: mActivity.showMenu(); break;
                default: break;
            }
        }
    }
}
