// Stand-in for the vendor's web engine settings extension (com.qihoo.webkit.extension.WebSettingsExtension):
// the engine's own settings of one web view, applied to its system WebSettings.
package com.qihoo.webkit.extension;

import android.webkit.CookieManager;
import android.webkit.WebSettings;

import java.util.Map;
import java.util.WeakHashMap;

public class WebSettingsExtension {
    private static final Map<WebSettings, WebSettingsExtension> sExtensions = new WeakHashMap<>();
    private final WebSettings mSettings;
    private boolean mPageCacheEnabled = true;

    private WebSettingsExtension(WebSettings settings) {
        mSettings = settings;
    }

    public static synchronized WebSettingsExtension get(WebSettings settings) {
        WebSettingsExtension extension = sExtensions.get(settings);
        if (extension == null) {
            extension = new WebSettingsExtension(settings);
            sExtensions.put(settings, extension);
        }
        return extension;
    }

    public void setPageCacheEnabled(boolean enabled) {
        mPageCacheEnabled = enabled;
        syncSettings();
    }

    public boolean isPageCacheEnabled() { return mPageCacheEnabled; }

    /** Applies the engine-wide state (incognito, ephemeral cookies) and this view's page cache. */
    public void syncSettings() {
        boolean incognito = WebViewStaticsExtension.isIncognitoMode();
        mSettings.setCacheMode(incognito || !mPageCacheEnabled ? WebSettings.LOAD_NO_CACHE : WebSettings.LOAD_DEFAULT);
        mSettings.setSaveFormData(!incognito);
        mSettings.setDomStorageEnabled(!incognito);
        CookieManager.getInstance().setAcceptCookie(!WebViewStaticsExtension.isEphemeralCookie());
    }
}
