/*
 * Subclasses call pageView from onCreate to build a vertical screen: a title line, a tip line when
 * there is text, and a WebView filling the rest, which it loads and returns.
 */
package com.drabevia.sdk.mduisdk;

import android.app.Activity;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/** Base of the module's screens; pageView builds its web screens (title, optional tip, page). */
public class BaseActivity extends Activity {
    protected WebView pageView(String title, String tip, String url) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(this);
        titleView.setText(title);
        titleView.setTextSize(18);
        titleView.setPadding(24, 24, 24, 24);
        root.addView(titleView);
        if (tip != null && !tip.isEmpty()) {
            TextView tipView = new TextView(this);
            tipView.setText(tip);
            tipView.setPadding(24, 0, 24, 12);
            root.addView(tipView);
        }
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links with any scheme other than http or https return true, so the WebView does not load
        // them, and this client does nothing else with them. Plain web links load in place.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                return !"http".equals(Uri.parse(link).getScheme()) && !"https".equals(Uri.parse(link).getScheme());
            }
        });
        // Height 0 with weight 1 gives the page all the space below the title and tip.
        root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        webView.loadUrl(url);
        return webView;
    }
}
