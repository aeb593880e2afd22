/*
 * Wraps a PullWebPageView and turns its finish callbacks into ActivityListener calls for the
 * screen holding it. The dismissed flag makes ending happen once, whether the card ends itself, is
 * tapped or the screen ends it.
 */
package com.qihoo.browser.pullalive;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.qihoo.browser.BrowserActivity;

/**
 * The reminder card (a PullWebPageView) as one view a screen or a window holds. When the card ends, a tap
 * on it opens the reminder's page in the browser; the screen is then told.
 */
public class RemindNewsSuspendView extends FrameLayout implements PullWebPageView.FinishListener {
    public interface ActivityListener {
        /** clickedError: the card was tapped but had no page to open. */
        void onActivityFinish(boolean clicked, boolean clickedError);

        /** The close button was tapped. */
        void onActivityFinish();
    }

    private final PullWebPageView pageView;
    private PullModel model;
    private ActivityListener listener;
    private boolean dismissed;

    public RemindNewsSuspendView(Context context) {
        super(context);
        pageView = new PullWebPageView(context);
        pageView.setOnFinishListener(this);
        addView(pageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void show(PullModel model) {
        this.model = model;
        pageView.showCard(model.getImage(), model);
    }

    /** A card that has already ended (a kind the card does not show ends at once) tells the screen now. */
    public void setOnActivityListener(ActivityListener listener) {
        this.listener = listener;
        // Covers a card that ended before a listener was set.
        if (dismissed && listener != null) listener.onActivityFinish(false, false);
    }

    public void dismissDelayed(long delay) {
        pageView.dismissDelayed(delay);
    }

    /** Ends the card at once (once); fromActivity: the screen is closing itself and is not told. */
    public void dismiss(boolean clicked, boolean fromActivity) {
        // A second dismiss, from the card or the screen, does nothing.
        if (dismissed) return;
        dismissed = true;
        pageView.dismissDelayed(0);
        // openPage runs only for a tap; a tap on a reminder without an address gives clickedError
        // true.
        boolean error = clicked && !openPage();
        if (!fromActivity && listener != null) listener.onActivityFinish(clicked, error);
    }

    @Override
    public void onFinish() {
        // Forwarded as is, without setting dismissed, so a later dismiss can still run.
        if (listener != null) listener.onActivityFinish();
    }

    @Override
    public void onFinishWithResult(boolean clicked) {
        dismiss(clicked, false);
    }

    private boolean openPage() {
        if (model == null || TextUtils.isEmpty(model.getUrl())) return false;
        // Opens BrowserActivity directly with the address as data; a new task is needed as the
        // card's context, in the push path the app context, is not an activity.
        getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(model.getUrl()), getContext(), BrowserActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return true;
    }
}
