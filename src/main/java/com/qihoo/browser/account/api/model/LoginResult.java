package com.qihoo.browser.account.api.model;

/**
 * The outcome of a sign-in; info is filled only when code is 0.
 */
public class LoginResult {
    public int code;
    public AccountInfo info;

    public LoginResult(int code, AccountInfo info) {
        this.code = code;
        this.info = info;
    }
}
