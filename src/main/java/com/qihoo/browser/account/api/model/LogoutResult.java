package com.qihoo.browser.account.api.model;

/**
 * The outcome of a sign-out; AccountSDK.logout always builds it with code 0.
 */
public class LogoutResult {
    public int code;

    public LogoutResult(int code) {
        this.code = code;
    }
}
