/*
 * Forwards an ad-filter debug checkbox change to three places in order: the stored BrowserSettings
 * flag, then WebViewStaticsExtension's and WebKitHelper's trace switches, all given the same
 * value.
 */
package com.qihoo.browser.activity

import android.widget.LinearLayout

import com.qihoo.browser.WebKitHelper
import com.qihoo.browser.coffer.CheckBoxChangeListener
import com.qihoo.browser.settings.BrowserSettings
import com.qihoo.webkit.extension.WebViewStaticsExtension

class AdfilterTraceListener : CheckBoxChangeListener
{
    override fun onCheckBoxPreferenceChanged(layout: LinearLayout?, isChecked: Boolean) {
        BrowserSettings.setAdfilterDebugEnabled(isChecked)
        WebViewStaticsExtension.setAdfilterTraceEnabled(isChecked)
        WebKitHelper.setAdfilterTraceEnabled(isChecked)
    }
}
