package com.qihoo.browser.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** Short messages shown over the app; every kind of message is a plain toast. */
public class ToastHelper {
    private static final ToastHelper sInstance = new ToastHelper();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static ToastHelper getInstance() { return sInstance; }

    public static ToastHelper get() { return sInstance; }

    public void show(Context context, CharSequence text) {
        if (context == null || text == null) return;
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (Looper.myLooper() == Looper.getMainLooper()) Toast.makeText(app, text, Toast.LENGTH_SHORT).show();
        else mMainHandler.post(() -> Toast.makeText(app, text, Toast.LENGTH_SHORT).show());
    }

    public void show(Context context, int resId) {
        if (context != null) show(context, context.getString(resId));
    }

    /** The callers' other names for show. */
    public void showToast(Context context, int resId) { show(context, resId); }
    public void showToast(Context context, CharSequence text) { show(context, text); }
    public void showShort(Context context, int resId) { show(context, resId); }
    public void showHint(Context context, int resId) { show(context, resId); }
    public void showMessage(Context context, int resId) { show(context, resId); }
    public void showMessageText(Context context, CharSequence text) { show(context, text); }
    public void showText(Context context, CharSequence text) { show(context, text); }
    public void showSuccess(Context context, CharSequence text) { show(context, text); }
    public void showWarning(Context context, CharSequence text) { show(context, text); }

    public Builder create(Context context) { return new Builder(context); }

    /** A message with an action: the action runs when the toast's view is tapped. */
    public static class Builder {
        public interface ClickListener {
            void onClick();
        }

        private final Context mContext;
        private CharSequence mMessage;
        private ClickListener mAction;

        Builder(Context context) { mContext = context; }

        public Builder setMessage(CharSequence message) { mMessage = message; return this; }

        public Builder setAction(ClickListener action) { mAction = action; return this; }

        public Toast show() {
            Toast toast = Toast.makeText(mContext, mMessage, Toast.LENGTH_LONG);
            if (mAction != null && toast.getView() != null) toast.getView().setOnClickListener(v -> mAction.onClick());
            toast.show();
            return toast;
        }
    }
}
