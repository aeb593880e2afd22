package com.qihoo.browser.file;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.qihoo.browser.util.ToastHelper;
import com.truefruit.browser.R;

import java.io.File;
import java.util.Locale;

/** Opens a local file in the app the system offers for its type. */
public class FileOpener {

    /** The viewing intent for a file: its file:// address and the MIME type of its extension. */
    public static Intent createIntent(String path) {
        File file = new File(path);
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String mime = dot < 0 ? null : MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), mime == null ? "*/*" : mime);
        // The new-task flag lets a non-activity context start the viewer. The read grant lets the
        // viewer read the file's address.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    public static boolean open(Context context, String path) {
        try {
            context.startActivity(createIntent(path));
            return true;
        } catch (ActivityNotFoundException e) {
            ToastHelper.getInstance().show(context, context.getString(R.string.download_no_app));
            return false;
        }
    }

    public static boolean openFile(Context context, String path) {
        // Acts as another entry point with exactly the same behaviour as open.
        return open(context, path);
    }
}
