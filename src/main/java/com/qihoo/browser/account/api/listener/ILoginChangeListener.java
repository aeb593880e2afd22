package com.qihoo.browser.account.api.listener;

import com.qihoo.browser.account.api.model.LoginResult;
import com.qihoo.browser.account.api.model.LogoutResult;
import com.qihoo.browser.account.api.model.RefreshResult;

/**
 * AccountSDK calls this on the main thread after a successful sign-in, after every sign-out, and
 * after a token refresh that still finds a signed-in account.
 */
public interface ILoginChangeListener {
    void onLogin(LoginResult loginResult);

    void onLogout(LogoutResult logoutResult);

    void onRefresh(RefreshResult result);
}
