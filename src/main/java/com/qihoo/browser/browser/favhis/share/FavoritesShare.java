/*
 * A singleton that talks to the share service through blocking JSON posts made with
 * CloudBookmarkStore. share and list serve the user's own shares. A scanned code is looked up on a
 * worker thread, shown in a dialog on the main thread, and saved as a new root folder. Every
 * result that touches views is posted back through the main-looper handler.
 */
package com.qihoo.browser.browser.favhis.share;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.browser.AppContext;
import com.qihoo.browser.barcode.BarcodeApi;
import com.qihoo.browser.barcode.core.BarcodeManager;
import com.qihoo.browser.browser.BookmarkItem;
import com.qihoo.browser.browser.cloud.CloudBookmarkStore;
import com.qihoo.browser.browser.usercenter.UserCenterManager;
import com.qihoo.browser.db.FavoritesDb;
import com.qihoo.browser.dialog.ScanFavShareDialog;
import com.qihoo.browser.util.ToastHelper;
import com.truefruit.browser.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sharing of bookmark folders through the share service ("service_url" setting): a folder is shared under a code
 * (and an optional password); the QR code of a share carries "favshare:" and its code, and a scanned one offers to
 * save the shared folder into the user's bookmarks.
 */
public class FavoritesShare {
    public static final FavoritesShare instance = new FavoritesShare();
    public static final String CODE_PREFIX = "favshare:";
    /**
     * Worker threads post their UI work here, because dialogs and toasts must be used on the main
     * thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    /** Hands the barcode plugin's scans to this class. */
    public void init() {
        BarcodeApi plugin = BarcodeManager.getInstance().getPlugin();
        // Without a barcode plugin, scans are never routed here.
        if (plugin != null) plugin.setInterceptor(this::onScanned);
    }

    private static JSONObject call(String path, JSONObject body) throws Exception {
        // Blocks until the service answers. The body is sent as text with the signed-in user's
        // info, and the answer must be a JSON object or this throws.
        return new JSONObject(CloudBookmarkStore.post(CloudBookmarkStore.serviceUrl() + path, body.toString(),
                UserCenterManager.instance.getUserInfo()));
    }

    /** Shares a folder's bookmarks: the service's {share_id, code}. Signed in only. */
    public static JSONObject share(Context context, BookmarkItem folder, String description, String password) throws Exception {
        JSONArray urls = new JSONArray();
        // Only the folder's own items queried with "0" are sent; nested folders are not walked.
        for (BookmarkItem item : FavoritesDb.queryBookmarks("" + folder.id, "0"))
            urls.put(new JSONObject().put("title", item.title).put("url", item.url));
        JSONObject answer = call("/share/create", new JSONObject().put("title", folder.title)
                .put("description", description).put("password", password).put("urls", urls));
        // Any nonzero code throws, so callers get data only on success.
        if (answer.getInt("code") != 0) throw new IllegalStateException("share refused: " + answer.getInt("code"));
        return answer.getJSONObject("data");
    }

    /** The signed-in user's shares. */
    public static JSONArray list() throws Exception {
        return call("/share/list", new JSONObject()).getJSONArray("data");
    }

    /** A scanned text: a share code ("favshare:" code) or a share card ("ID:" share id) opens that shared folder. */
    boolean onScanned(String text) {
        if (text == null) return false;
        final JSONObject query = new JSONObject();
        try {
            // "favshare:AB12" asks by code "AB12". A text ending in "ID: 42 " asks by share_id
            // "42", which is cut after the last "ID:" and trimmed.
            if (text.startsWith(CODE_PREFIX)) query.put("code", text.substring(CODE_PREFIX.length()));
            else if (text.contains("ID:")) query.put("share_id", text.substring(text.lastIndexOf("ID:") + 3).trim());
            else return false;
        } catch (Exception e) {
            return false;
        }
        // From here the scan is claimed and true returns at once; the lookup runs on its own
        // thread, and a failure ends silently.
        new Thread(() -> {
            try {
                JSONObject answer = call("/share/info", query);
                JSONObject data = answer.optJSONObject("data");
                // The code comes from the answer, so a scan by share id can still be saved by code
                // later.
                if (answer.getInt("code") == 0) main.post(() -> showShare(data.optString("code"), data));
            } catch (Exception ignored) {
            }
        }).start();
        return true;
    }

    private void showShare(final String code, JSONObject info) {
        Activity activity = AppContext.getCurrentActivity();
        if (activity == null || info == null) return;
        final ScanFavShareDialog dialog = new ScanFavShareDialog(activity);
        dialog.setFavTitle(info.optString("title"));
        dialog.setFavDesc(info.optString("description"));
        dialog.setFavCount(info.optInt("number"));
        dialog.setPasswordVisible(info.optInt("is_public") == 2);
        dialog.setPositiveButton(R.string.oq, (d, which) -> {
            // The password is read on the main thread before the save moves to a worker thread.
            final String password = dialog.getInputPassword();
            new Thread(() -> save(activity, dialog, code, password)).start();
        });
        dialog.setNegativeButton(R.string.dz, (d, which) -> d.dismiss());
        dialog.show();
    }

    /** Saves the shared folder under the root; a wrong password clears the field instead. */
    private void save(Activity activity, ScanFavShareDialog dialog, String code, String password) {
        try {
            JSONObject answer = call("/share/save", new JSONObject().put("code", code).put("password", password));
            // Code 403 means a wrong password: the field is cleared and the dialog stays open for
            // another try.
            if (answer.getInt("code") == 403) {
                main.post(() -> {
                    dialog.resetPasswordInput();
                    ToastHelper.getInstance().show(activity, R.string.share_wrong_password);
                });
                return;
            }
            // Any other answer must carry data with title and urls; if it does not, the JSON
            // getters throw and the failure toast shows.
            JSONObject data = answer.getJSONObject("data");
            // The shared folder always goes under the root id 0.
            BookmarkItem folder = new BookmarkItem.Builder().title(data.getString("title")).parentId(0).type(1).build();
            FavoritesDb.insert(activity, folder);
            JSONArray urls = data.getJSONArray("urls");
            for (int i = 0; i < urls.length(); i++) {
                // A missing title or url becomes an empty string through optString.
                BookmarkItem item = new BookmarkItem(0, urls.getJSONObject(i).optString("title"), urls.getJSONObject(i).optString("url"), 0);
                item.parentId = folder.id;
                FavoritesDb.addFavorite(activity, item);
            }
            main.post(() -> {
                dialog.dismiss();
                // After all inserts, the dialog closes and fav_data_changed_receiver is broadcast
                // to whoever listens for it.
                activity.sendBroadcast(new Intent("fav_data_changed_receiver"));
                ToastHelper.getInstance().show(activity, R.string.share_saved);
            });
        } catch (Exception e) {
            main.post(() -> ToastHelper.getInstance().show(activity, R.string.share_failed));
        }
    }
}
