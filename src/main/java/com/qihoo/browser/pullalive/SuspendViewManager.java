/*
 * A lazily created singleton that holds one card: show builds it and starts RemindNewsActivity,
 * getSuspendView hands it out and onSuspendViewShown drops it. A second show before that replaces
 * the held card.
 */
package com.qihoo.browser.pullalive;

import android.content.Context;
import android.content.Intent;

/** Holds the reminder card from the push that brings it until the reminder screen shows it. */
public class SuspendViewManager {
    private static SuspendViewManager sInstance;
    private RemindNewsSuspendView suspendView;

    public static synchronized SuspendViewManager getInstance() {
        if (sInstance == null) sInstance = new SuspendViewManager();
        return sInstance;
    }

    /** Makes the card for the reminder and opens the screen that shows it. */
    public void show(Context context, PullModel model) {
        // Built on the context passed in, which the push path gives as the app context.
        suspendView = new RemindNewsSuspendView(context);
        suspendView.show(model);
        context.startActivity(new Intent(context, RemindNewsActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public RemindNewsSuspendView getSuspendView() {
        return suspendView;
    }

    /** The card is on screen: it is not handed out again. */
    public void onSuspendViewShown() {
        suspendView = null;
    }
}
