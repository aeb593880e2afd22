package com.qihoo.browser.browser.helper;

import android.app.Activity;
import android.view.View;

import com.qihoo.browser.browser.tab.Tab;
import com.qihoo.browser.settings.SettingsNotifier;

/** Keeps a tab's page settings and colours in step with the settings store: each change is applied to its web view at once. */
public class TabWebViewHelper implements SettingsNotifier.Listener, View.OnAttachStateChangeListener {
    private final Tab mTab;

    public TabWebViewHelper(Tab tab, Activity activity) {
        mTab = tab;
        SettingsNotifier.addListener(this);
        tab.getWebView().addOnAttachStateChangeListener(this);
    }

    @Override
    public void onSettingsChanged(SettingsNotifier.SettingsEvent event) {
        mTab.getWebView().post(() -> {
            mTab.configureSettings(mTab.getWebView().getSettings());
            mTab.applyWebColors();
        });
    }

    @Override
    public void onViewAttachedToWindow(View v) {
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        SettingsNotifier.removeListener(this);
    }
}
