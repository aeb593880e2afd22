// Stand-in for the vendor's web engine (com.qihoo.webkit), which no registry serves: the system WebView.
package com.qihoo.webkit;

import android.content.Context;

public class WebView extends android.webkit.WebView {
    public WebView(Context context) {
        super(context);
    }
}
