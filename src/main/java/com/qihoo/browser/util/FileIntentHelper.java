/*
 * Builds a view intent for one image file that also carries the full path list and the tapped
 * image's position, so the viewer can page through the folder.
 */
package com.qihoo.browser.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The image viewer's intent: the tapped image, with its folder's images to page through. */
public class FileIntentHelper {
    public static Intent createIntent(Context context, List<String> files, String path) {
        // A null or missing path gives null, so callers must check the result before starting it.
        if (path == null || !new File(path).exists()) return null;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.fromFile(new File(path)));
        intent.putStringArrayListExtra("image_list", new ArrayList<>(files));
        // The index is -1 when path is not in files. files must not be null, because it is copied
        // into an ArrayList.
        intent.putExtra("image_index", files.indexOf(path));
        // NEW_TASK lets the intent be started from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
