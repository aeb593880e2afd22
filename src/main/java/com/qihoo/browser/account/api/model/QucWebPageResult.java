/*
 * Filled by AccountSDK when a page reports back: callbackUrl is the address it opened, and q and t
 * are the session tokens at that moment.
 */
package com.qihoo.browser.account.api.model;

/** What an account web page hands back: result code 1 success, 2 failure; new tokens q and t. */
public class QucWebPageResult {
    public String callbackUrl;
    public int resultCode;
    public int requestCode;
    public String q;
    public String t;
}
