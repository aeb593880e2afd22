package com.qihoo.browser.account.api.listener;

import com.qihoo.browser.account.api.model.LoginResult;

/**
 * Receives one sign-in attempt's result on the main thread; code 0 means success.
 */
public interface ILoginListener {
    void onResult(LoginResult result);
}
