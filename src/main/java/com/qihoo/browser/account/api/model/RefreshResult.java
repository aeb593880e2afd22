package com.qihoo.browser.account.api.model;

/**
 * The outcome of a token refresh; AccountSDK sends it only with code 0 and a non-null info.
 */
public class RefreshResult {
    public int code;
    public AccountInfo info;

    public RefreshResult(int code, AccountInfo info) {
        this.code = code;
        this.info = info;
    }
}
