// Stand-in for the vendor's network library (com.qihoo.net), which no registry serves: a request's text result.
package com.qihoo.net;

public abstract class StringCallback extends ResultCallback<String> {
    @Override
    public void onSuccess(String url, String result) { onSuccess((Object) url, (Object) result); }

    @Override
    public void onFailed(String url, String msg) { onFailed((Object) url, msg); }

    /** The other callers' form: what the request was for (its key or address) and its text. */
    public void onSuccess(Object opt, Object data) { }

    public void onFailed(Object opt, String msg) { }
}
