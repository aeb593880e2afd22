package com.qihoo.browser.account.api.listener;

import com.qihoo.browser.account.api.model.QucRespResult;

/**
 * Receives a profile call's result, which AccountSDK posts to the main thread.
 */
public interface IQucUserInfoListener {
    void onResult(QucRespResult result);
}
