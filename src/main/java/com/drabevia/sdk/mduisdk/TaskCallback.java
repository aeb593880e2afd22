/*
 * Implemented by the showing page; TaskResultManager.report calls exactly one of the two methods.
 */
package com.drabevia.sdk.mduisdk;

/** Receives a task's result; the argument is a JavaScript literal handed to the page. */
public interface TaskCallback {
    void onSuccess(String result);

    void onFail(String result);
}
