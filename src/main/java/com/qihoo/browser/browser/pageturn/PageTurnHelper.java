package com.qihoo.browser.browser.pageturn;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.qihoo.browser.AppContext;
import com.qihoo.browser.BrowserActivity;
import com.truefruit.browser.R;

/** The notification tool: a lasting notification from which the browser is opened in one tap. */
public class PageTurnHelper {
    public static final int NOTIFICATION_ID = 0x7001;

    public static void enable() {
        Context context = AppContext.getContext();
        Intent intent = new Intent(context, BrowserActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(R.drawable.uy)
                .setContentTitle(context.getString(R.string.ab6))
                .setOngoing(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE))
                .build();
        manager(context).notify(NOTIFICATION_ID, notification);
    }

    public static void disable() {
        manager(AppContext.getContext()).cancel(NOTIFICATION_ID);
    }

    private static NotificationManager manager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
