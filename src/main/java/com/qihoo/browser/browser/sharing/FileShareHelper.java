/*
 * Sends plain text through the system chooser. The title becomes both the subject and the chooser
 * heading, and the body is the text and the URL joined by one space.
 */
package com.qihoo.browser.browser.sharing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

/** Hands a page (title, text, URL) to the apps that take shared text, through the system chooser. */
public class FileShareHelper {
    public static void share(Activity activity, String title, String text, String url, int type, Bitmap icon, boolean fullScreen) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, text + " " + url);
        activity.startActivity(Intent.createChooser(send, title));
    }
}
