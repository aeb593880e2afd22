/*
 * Three ways to share. The context form fills a ShareInfo and launches the in-app share screen.
 * The two activity forms build an ACTION_SEND intent for the system chooser, attaching a picture
 * or a file as a file URI.
 */
package com.qihoo.browser.browser.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

/** Shares a link with its title, text and picture through the system's share sheet. */
public class FileShareHelper {
    /** The doodle editor's form: title, text, page address, image file. */
    public static void share(android.content.Context context, String title, String text, String url, String imagePath, int from) {
        // from is used twice: as the info's share type and as the launcher's type.
        com.qihoo.browser.plugin.aidl.entity.ShareInfo info = new com.qihoo.browser.plugin.aidl.entity.ShareInfo();
        info.mTitle = title;
        info.mContent = text;
        info.mUrl = url;
        info.mImgPath = imagePath;
        info.mShareType = from;
        com.qihoo.browser.plugin.share.ShareLauncher.getInstance().withInfo(info).withType(from).launch();
    }

    /** from: where the share started (8 = the about screen). */
    public static void share(Activity activity, String url, String title, String text, String imagePath, int from) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // Text and address go into one string with a space between them, e.g. text "Read this" and
        // url "u" give "Read this u".
        intent.putExtra(Intent.EXTRA_TEXT, text + " " + url);
        // The picture is attached only when the path names an existing regular file; an empty,
        // missing or directory path shares plain text with no stream.
        if (!TextUtils.isEmpty(imagePath) && new File(imagePath).isFile()) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        } else {
            intent.setType("text/plain");
        }
        // The title serves as both the subject and the chooser heading.
        activity.startActivity(Intent.createChooser(intent, title));
    }

    /** A file (a downloaded video) through the system's share sheet. */
    public static void share(Activity activity, File file, String title, String desc) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The MIME type is guessed from the file name alone; desc becomes the subject and title
        // heads the chooser.
        intent.setType(com.qihoo.browser.util.BitmapSaver.guessMimeType(file.getName()));
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        intent.putExtra(Intent.EXTRA_SUBJECT, desc);
        activity.startActivity(Intent.createChooser(intent, title));
    }
}
