/*
 * Built by AccountSDK.answer. resp is null for every edit call and for a refused profile read.
 */
package com.qihoo.browser.account.api.model;

/** A profile call's answer: code 0 on success, resp the JSON it returns. */
public class QucRespResult {
    public int code;
    public String resp;

    public QucRespResult(int code, String resp) {
        this.code = code;
        this.resp = resp;
    }
}
