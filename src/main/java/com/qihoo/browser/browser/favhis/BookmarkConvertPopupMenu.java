/*
 * Shows a list dialog with two entries and turns the tapped index into a call on the
 * ConvertListener; choosing an entry closes the dialog.
 */
package com.qihoo.browser.browser.favhis;

import android.app.Activity;
import android.app.AlertDialog;

import com.truefruit.browser.R;

/** The import / export menu of the bookmarks screen. */
public class BookmarkConvertPopupMenu {
    public interface ConvertListener {
        void onImport();
        void onExport();
    }

    private final Activity activity;
    private final ConvertListener listener;

    public BookmarkConvertPopupMenu(Activity activity, ConvertListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void show() {
        CharSequence[] items = {activity.getString(R.string.bookmark_import), activity.getString(R.string.bookmark_export)};
        new AlertDialog.Builder(activity).setItems(items, (dialog, which) -> {
            // Index 0 is the import entry; any other index, which can only be 1 here, means
            // export.
            if (which == 0) listener.onImport();
            else listener.onExport();
        }).show();
    }
}
