/*
 * Builds the app's confirmation, message, picker and rename dialogs on top of CustomDialog and
 * EditTitleDialog. Most buttons go through thenDismiss, which runs the caller's listener and then
 * closes the dialog; the delete helpers also act on downloads, image files or bookmark rows before
 * reporting to the caller's callback. Bookmark deletion runs on a worker thread and posts its
 * result back to the main looper, while clearing a folder deletes straight from the store the
 * login state picks, inside the click listener.
 */
package com.qihoo.browser.dialog;

import com.qihoo.browser.browser.download.ui.DownloadThumbItem;
import com.qihoo.browser.browser.download.ui.ImageDeleteHelper;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import com.qihoo.browser.browser.BookmarkItem;
import com.qihoo.browser.browser.cloud.CloudBookmarkStore;
import com.qihoo.browser.browser.usercenter.UserCenterManager;
import com.qihoo.browser.db.BrowserProvider;
import com.qihoo.browser.db.FavoritesDb;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.qihoo.browser.browser.download.DownloadManager;
import com.qihoo.browser.browser.download.ui.DownloadAdapter;
import com.qihoo.browser.browser.download.ui.DownloadInfo;
import com.qihoo.browser.coffer.CheckBoxTickPreference;
import com.qihoo.browser.settings.AppSettings;
import com.qihoo.browser.util.BitmapSaver;
import com.qihoo.browser.util.ToastHelper;
import com.truefruit.browser.R;

import java.io.File;
import java.util.List;

/** Ready-made dialogs of the app. Each one closes after its listener has run. */
public class DialogUtil {

    /**
     * Gets whether a bookmark delete or clear removed at least one row.
     */
    public interface BooleanCallback {
        void onResult(boolean result);
    }

    /**
     * Used by createUpdateDialog, where each method runs before the dialog is dismissed.
     */
    public interface DialogButtonListener {
        void onPositive(SlideBaseDialog dialog);
        void onNegative(SlideBaseDialog dialog);
    }

    /** The web text sizes the font size dialog offers, with their labels. */
    static final int[] FONT_SIZES = {80, 100, 120, 140, 160};
    /**
     * Index-aligned with FONT_SIZES; the picker loops over FONT_SIZES.length, so this array must
     * be at least as long.
     */
    static final String[] FONT_SIZE_LABELS = {"小", "默认", "大", "较大", "特大"};

    /**
     * Wraps a listener so the dialog closes after it runs; with a null listener the button only
     * closes the dialog.
     */
    private static SlideBaseDialog.DialogClickListener thenDismiss(SlideBaseDialog.DialogClickListener listener) {
        return (dialog, which) -> {
            if (listener != null) listener.onClick(dialog, which);
            dialog.dismiss();
        };
    }

    /**
     * Both buttons share one listener, which tells them apart by its which argument; the dialog is
     * returned without being shown.
     */
    private static CustomDialog confirm(Context context, int titleRes, CharSequence message,
                                        SlideBaseDialog.DialogClickListener listener) {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setTitle(titleRes);
        dialog.setMessage(message);
        dialog.setPositiveButton(R.string.a3y, thenDismiss(listener));
        dialog.setNegativeButton(R.string.dz, thenDismiss(listener));
        return dialog;
    }

    /** A message with one OK button. */
    public static CustomDialog showMessageDialog(Context context, int titleRes, int messageRes) {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setTitle(titleRes);
        dialog.setMessage(messageRes);
        dialog.setPositiveButton(R.string.a3y, new CancelClickListener());
        dialog.show();
        return dialog;
    }

    /** buttons: 1 = OK only, otherwise OK and Cancel. The listener gets BUTTON_POSITIVE / BUTTON_NEGATIVE. */
    public static CustomDialog showDialog(Context context, int buttons, int titleRes, String message,
                                          SlideBaseDialog.DialogClickListener listener) {
        CustomDialog dialog = confirm(context, titleRes, message, listener);
        // Only the value 1 hides Cancel; 0, 2 or any other value keeps both buttons.
        if (buttons == 1) dialog.setNegativeBtVisible(false);
        dialog.show();
        return dialog;
    }

    public static CustomDialog showConfirmDialog(Context context, int buttons, int titleRes, String message,
                                                 SlideBaseDialog.DialogClickListener listener) {
        return showDialog(context, buttons, titleRes, message, listener);
    }

    /** Asks whether to stop sharing (the sharing detail screen). */
    public static CustomDialog showCancelShareDialog(Context context, SlideBaseDialog.DialogClickListener listener) {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setTitle(R.string.a3y);
        dialog.setMessage(R.string.share_cancel_confirm);
        // The listener is set as given, not wrapped in thenDismiss.
        dialog.setPositiveButton(R.string.a3y, listener);
        dialog.setNegativeButton(R.string.dz, listener);
        dialog.show();
        return dialog;
    }

    /** Asks to confirm leaving the account (sign out); shown by the caller. */
    public static CustomDialog createConfirmDialog(Context context, SlideBaseDialog.DialogClickListener listener) {
        return confirm(context, R.string.a3y, context.getString(R.string.logout_confirm), listener);
    }

    /** A new version: its name, what it brings; positive installs / downloads, negative skips it. */
    public static CustomDialog createUpdateDialog(Context context, String versionName, String description,
                                                  String extraInfo, DialogButtonListener listener) {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setTitle(versionName);
        // extraInfo, when present, goes on its own line after the description.
        dialog.setMessage(TextUtils.isEmpty(extraInfo) ? description : description + "\n" + extraInfo);
        dialog.setPositiveButton(R.string.a3y, (d, which) -> {
            // listener must not be null, since both buttons call it without a check.
            listener.onPositive(d);
            d.dismiss();
        });
        dialog.setNegativeButton(R.string.dz, (d, which) -> {
            listener.onNegative(d);
            d.dismiss();
        });
        return dialog;
    }

    /** Picks the web text size; the choice is stored at once and the dialog closes. */
    public static CustomDialog showFontSizeDialog(Context context, boolean fromMenu,
                                                  SlideBaseDialog.OnDialogDismissListener dismissListener) {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setTitle(R.string.acv);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        // Only the row whose size equals the stored value is ticked; a stored size that is not in
        // FONT_SIZES leaves every row unticked.
        int current = AppSettings.BrowserSettings.getWebTextSize();
        for (int i = 0; i < FONT_SIZES.length; i++) {
            final int size = FONT_SIZES[i];
            CheckBoxTickPreference row = new CheckBoxTickPreference(context);
            row.setTitle(FONT_SIZE_LABELS[i]);
            row.setChecked(size == current);
            // A row click stores its size at once and closes the dialog; Cancel gets no listener
            // of its own and stores nothing.
            row.setOnClickListener(v -> {
                AppSettings.BrowserSettings.setTextZoom(size);
                dialog.dismiss();
            });
            list.addView(row);
        }
        dialog.addContentView(list);
        dialog.setNegativeButton(R.string.dz);
        if (dismissListener != null) dialog.setOnDismissListener(dismissListener);
        dialog.showOnce("FontSizeDialog");
        return dialog;
    }

    /**
     * Asks before removing download tasks; a ticked box also deletes their files. The callback
     * hears onConfirm once they are gone, onCancel otherwise.
     */
    public static CustomDialog showDeleteDialog(Activity activity, final List<DownloadInfo> infos, Object unused,
                                                final long[] ids, Object unused2, Object unused3,
                                                final DownloadAdapter.DownloadDialogCallback callback,
                                                boolean allSelected, Object unused4) {
        CustomDialog dialog = new CustomDialog(activity);
        // The title takes ids.length as its count; ids, not infos, decides which tasks are
        // removed.
        dialog.setAskContent(activity.getString(R.string.download_delete_title, ids.length),
                activity.getString(R.string.download_delete_file), true, null, new CustomDialog.AskListener() {
                    @Override
                    public void onCancel(CustomDialog d) {
                        if (callback != null) callback.onCancel();
                    }

                    @Override
                    public void onConfirm(CustomDialog d, boolean deleteFiles) {
                        // The ticked state of the box arrives as deleteFiles and is passed to
                        // every removal, so all the tasks share one choice.
                        for (long id : ids) DownloadManager.getInstance().remove(id, deleteFiles);
                        if (callback != null) callback.onConfirm();
                    }
                });
        dialog.show();
        return dialog;
    }

    public static CustomDialog showClearDownloadsDialog(Activity activity, List<DownloadInfo> infos, Object unused,
                                                        long[] ids, Object unused2, Object unused3,
                                                        DownloadAdapter.DownloadDialogCallback callback,
                                                        boolean allSelected, Object unused4) {
        return showDeleteDialog(activity, infos, unused, ids, unused2, unused3, callback, allSelected, unused4);
    }

    /** A playlist (.m3u8) can't be shared as it is: offers to convert it to one video file first. */
    public static CustomDialog showShareM3u8Dialog(Activity activity,
                                                   com.qihoo.browser.browser.video.M3u8ConvertCallback callback) {
        return showDialog(activity, 2, R.string.ku, activity.getString(R.string.m3u8_share_message), callback);
    }

    public static CustomDialog showClearDownloadItemDialog(Activity activity, DownloadInfo info, Object unused,
                                                           DownloadAdapter.DownloadDialogCallback callback, Object unused2) {
        // One download becomes a one-element list and id array for the shared delete dialog.
        return showDeleteDialog(activity, java.util.Collections.singletonList(info), null, new long[]{info.id},
                null, null, callback, false, null);
    }

    /** Asks for a download's new name (its extension kept); an empty or taken name is refused. */
    public static EditTitleDialog showRenameDownloadDialog(final Activity activity, final DownloadInfo info,
                                                           final EditTitleDialog.EditTitleCallback callback) {
        final File file = new File(info.filePath);
        final String name = file.getName();
        // dot > 0 treats only a dot after the first character as an extension: clip.final.mp4
        // splits into clip.final and .mp4, while .nomedia and notes are edited whole.
        final int dot = name.lastIndexOf('.');
        final EditTitleDialog dialog = new EditTitleDialog(activity, dot > 0 ? name.substring(0, dot) : name);
        dialog.setTitle(R.string.ld);
        dialog.setPositiveButton(R.string.a3y, (d, which) -> {
            String base = dialog.getEditText().getText().toString().trim();
            // Returning without dismiss keeps the dialog open so the name can be corrected.
            if (TextUtils.isEmpty(base)) {
                ToastHelper.getInstance().show(activity, activity.getString(R.string.download_name_empty));
                return;
            }
            String newName = BitmapSaver.sanitizeName(base) + (dot > 0 ? name.substring(dot) : "");
            // An unchanged name closes the dialog without touching the file or calling back.
            if (newName.equals(name)) {
                d.dismiss();
                return;
            }
            // A name already taken in the same folder is refused with a toast, and the dialog
            // stays open.
            if (BitmapSaver.fileExists(file.getParent(), newName)) {
                ToastHelper.getInstance().show(activity, activity.getString(R.string.mf));
                return;
            }
            // The file is moved before the download record is pointed at the new path, and the
            // callback then gets the new name with its extension.
            File target = new File(file.getParent(), newName);
            BitmapSaver.moveFile(file, target);
            DownloadManager.updateFile(activity, info.id, target);
            d.dismiss();
            if (callback != null) callback.onConfirm(newName);
        });
        dialog.setNegativeButton(R.string.dz);
        dialog.show();
        return dialog;
    }


    /** Asks before deleting the images of the chosen folders; the callback hears how it went. */
    public static CustomDialog showDeleteImageFolderDialog(Context context, final List<DownloadThumbItem> folders,
                                                           final ImageDeleteHelper.DownloadDialogCallback callback) {
        final CustomDialog dialog = new CustomDialog(context);
        dialog.setMessage(context.getString(R.string.download_delete_folders, folders.size()));
        dialog.setPositiveButton(R.string.iq, (d, which) -> {
            // The dialog closes before deletion, which then runs on the thread that handles the
            // click; callback must not be null.
            d.dismiss();
            if (ImageDeleteHelper.deleteFolders(context, folders)) callback.onDeleteSuccess();
            else callback.onDeleteFailed();
        });
        dialog.setNegativeButton(R.string.dz);
        dialog.show();
        return dialog;
    }

    /** Asks before deleting the chosen images; onConfirm once they are gone. */
    public static CustomDialog showDeleteImageDetailDialog(Context context, final List<String> images,
                                                           final DownloadAdapter.DownloadDialogCallback callback) {
        final CustomDialog dialog = new CustomDialog(context);
        dialog.setMessage(context.getString(R.string.download_delete_images, images.size()));
        dialog.setPositiveButton(R.string.iq, (d, which) -> {
            d.dismiss();
            // The result of deleteFiles is not read: onConfirm follows in every case.
            ImageDeleteHelper.deleteFiles(context, images);
            callback.onConfirm();
        });
        dialog.setNegativeButton(R.string.dz, (d, which) -> {
            d.dismiss();
            callback.onCancel();
        });
        dialog.show();
        return dialog;
    }

    /** Asks to delete the selected bookmarks: OK and Cancel reach the listener. */
    public static CustomDialog showDeleteBookmarkDialog(Context context, int buttons, int titleRes, String message,
                                                        SlideBaseDialog.DialogClickListener listener) {
        return showDialog(context, buttons, titleRes, message, listener);
    }

    /** Deletes bookmarks and folders (with what they hold) in the background; the callback hears of it on the main thread. */
    public static void deleteBookmarks(final Context context, List<BookmarkItem> items, final BooleanCallback callback) {
        final List<BookmarkItem> rows = new ArrayList<>();
        for (BookmarkItem item : items) {
            // Only stored rows (id > 0) that are not read-only (source 1, as
            // FavoritesDb.fromCursor sets it) and are bookmarks or folders are passed on; anything
            // else is dropped without notice.
            if (item != null && item.id > 0 && item.readOnly == 0 && (item.type == 0 || item.type == 1)) rows.add(item);
        }
        new Thread(() -> {
            // done is true when at least one row went, a folder's contents included; an empty
            // filtered list gives false.
            boolean done = FavoritesDb.delete(context, rows) > 0;
            // Posting to the main looper lets the callback touch views.
            if (callback != null) new Handler(Looper.getMainLooper()).post(() -> callback.onResult(done));
        }).start();
    }

    /** Deletes saved news items and their folders, as deleteBookmarks. */
    public static void deleteRecords(Context context, List<BookmarkItem> items, BooleanCallback callback) {
        deleteBookmarks(context, items, callback);
    }

    /** Asks to clear a folder; OK deletes the rows the where clause picks from the bookmarks table of the current store. */
    public static CustomDialog showClearDialog(final Context context, final String where, int buttons, int titleRes,
                                               String message, final BooleanCallback callback) {
        return showDialog(context, buttons, titleRes, message, (dialog, which) -> {
            // Cancel, like any button but OK, does nothing here; thenDismiss still closes the
            // dialog.
            if (which != DialogInterface.BUTTON_POSITIVE) return;
            // Picks the store the same way FavoritesDb.db does, on the thread that handles the
            // click.
            SQLiteDatabase db = UserCenterManager.instance.isLoggedIn()
                    ? CloudBookmarkStore.forUser(UserCenterManager.instance.getUserInfo()).getDatabase()
                    : BrowserProvider.getHelper(context).getWritableDatabase();
            // where is used as given, with no arguments; a null where removes every row of the
            // table, as SQLiteDatabase.delete does.
            int n = db.delete(BrowserProvider.TABLE_BOOKMARKS, where, null);
            if (callback != null) callback.onResult(n > 0);
        });
    }
}
