/*
 * One instance holds at most one callback. A later setTaskCallback replaces the earlier one, and
 * report drops the result when none is set.
 */
package com.drabevia.sdk.mduisdk;

import android.content.Context;

/** Hands task results to the page that is showing (its callback). */
public class TaskResultManager {
    private static final TaskResultManager INSTANCE = new TaskResultManager();
    private TaskCallback callback;

    /**
     * The context argument is not used.
     */
    public static TaskResultManager getInstance(Context context) {
        return INSTANCE;
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    /** Drops callback if it is still the one set: its page has closed. */
    public void removeTaskCallback(TaskCallback callback) {
        // The identity check keeps a closing page from clearing a newer page's callback.
        if (this.callback == callback) this.callback = null;
    }

    public void report(boolean success, String result) {
        if (callback == null) return;
        if (success) {
            callback.onSuccess(result);
        } else {
            callback.onFail(result);
        }
    }
}
