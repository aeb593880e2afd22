package com.qihoo.browser.account.api.listener;

import com.qihoo.browser.account.api.model.QucWebPageResult;

/**
 * Called once, on the main thread, when an account web page reports back.
 */
public interface IQucWebPageListener {
    void onResult(QucWebPageResult result);
}
