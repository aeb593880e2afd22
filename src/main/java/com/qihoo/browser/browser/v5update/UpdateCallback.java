/*
 * The default does nothing; callers subclass it to override onUpdateFinished.
 */
package com.qihoo.browser.browser.v5update;

/** Told when a component update check ends: updated is true when a newer file was fetched. */
public class UpdateCallback {
    public void onUpdateFinished(boolean updated) {
    }
}
