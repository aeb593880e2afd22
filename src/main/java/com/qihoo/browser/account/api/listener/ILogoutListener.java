package com.qihoo.browser.account.api.listener;

import com.qihoo.browser.account.api.model.LogoutResult;

/**
 * Receives the sign-out result on the main thread; AccountSDK always reports code 0.
 */
public interface ILogoutListener {
    void onResult(LogoutResult result);
}
