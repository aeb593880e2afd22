/*
 * Keeps a per-user SQLite copy of bookmarks and reconciles it with a remote service. forUser hands
 * out one store per user id for the current application context. The query methods read source 0
 * rows and source 1 rows separately, save marks rows dirty, and markDeleted queues sync ids in a
 * side table. setSyncing runs sync on a background thread. sync posts the local rows and
 * deletions, then replaces the whole table with the service's merged answer, rebuilding parent
 * links from sync ids.
 */
package com.qihoo.browser.browser.cloud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.qihoo.browser.AppContext;
import com.qihoo.browser.browser.BookmarkItem;
import com.qihoo.browser.browser.usercenter.UserCenterManager;
import com.qihoo.browser.browser.usercenter.UserInfo;
import com.qihoo.browser.db.FavoritesDb;
import com.qihoo.browser.settings.AppSettings;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The signed-in user's bookmarks (cloud_&lt;user id&gt;.db, parent column parent_id), kept in step with the
 * bookmark service at the "service_url" setting. Rows of source 1 are the user's PC bookmarks, read only.
 */
public class CloudBookmarkStore {
    public static final String TABLE = "bookmarks";
    public static final String PARENT = "parent_id";
    /** Set while a sync runs (two names, one flag). */
    public static volatile boolean syncInProgress;
    /**
     * Both flags are always written together; syncInProgress is the one read to refuse a second
     * sync and to decide whether a result is still wanted.
     */
    public static volatile boolean isSyncing;

    /**
     * Holds one store per user id; forUser clears the map when the application context changes,
     * dropping stores built on the old one.
     */
    private static final Map<String, CloudBookmarkStore> stores = new HashMap<>();
    private static Context storesContext;
    private final SQLiteOpenHelper helper;

    private CloudBookmarkStore(Context context, String userId) {
        // Each user gets a separate file, cloud_<id>.db, so rows of different users never share a
        // database.
        helper = new SQLiteOpenHelper(context, "cloud_" + userId + ".db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL(com.qihoo.browser.db.BrowserProvider.bookmarksSchema(TABLE, PARENT));
                // deleted holds sync ids of rows removed here until the next sync sends them; its
                // primary key keeps each id once.
                db.execSQL("CREATE TABLE deleted (sync_id TEXT PRIMARY KEY)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized CloudBookmarkStore forUser(UserInfo user) {
        Context context = AppContext.getContext();
        if (storesContext != context) {
            stores.clear();
            storesContext = context;
        }
        CloudBookmarkStore store = stores.get(user.getUserId());
        if (store == null) {
            store = new CloudBookmarkStore(context, user.getUserId());
            stores.put(user.getUserId(), store);
        }
        return store;
    }

    public static CloudBookmarkStore getInstance(UserInfo user) {
        return forUser(user);
    }

    public SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase();
    }

    public static int findFolderId(SQLiteDatabase db, String title, int parent) {
        return FavoritesDb.findFolderId(db, TABLE, PARENT, title, parent);
    }

    private ArrayList<BookmarkItem> select(String where, String... args) {
        return FavoritesDb.query(getDatabase(), TABLE, PARENT, where, args);
    }

    public List<BookmarkItem> query(Context context, String parentId, String key) {
        // An empty key lists one folder's source 0 rows. Otherwise the title or URL is searched
        // across all source 0 rows of type 0.
        return TextUtils.isEmpty(key) ? select("source = 0 AND parent_id = ?", parentId) : searchByWord(context, key);
    }

    public ArrayList<BookmarkItem> queryByParent(Context context, int parentId) {
        return select("source = 0 AND parent_id = ?", "" + parentId);
    }

    public ArrayList<BookmarkItem> searchByWord(Context context, String key) {
        // The key is wrapped in LIKE wildcards and bound as an argument. For example, news matches
        // the title Daily News and any URL containing news.
        String like = "%" + key + "%";
        return select("source = 0 AND type = 0 AND (title LIKE ? OR url LIKE ?)", like, like);
    }

    public ArrayList<BookmarkItem> queryOnlineByParent(Context context, int parentId) {
        return select("source = 1 AND parent_id = ?", "" + parentId);
    }

    public ArrayList<BookmarkItem> queryOnlineBySearch(Context context, String key) {
        String like = "%" + key + "%";
        return select("source = 1 AND type = 0 AND (title LIKE ? OR url LIKE ?)", like, like);
    }

    public ArrayList<BookmarkItem> queryBookmarks(Context context, String parentId, String type) {
        // A null type lists the whole folder; otherwise only rows whose type column equals the
        // given text.
        return type == null ? select("source = 0 AND parent_id = ?", parentId)
                : select("source = 0 AND parent_id = ? AND type = ?", parentId, type);
    }

    public void save(BookmarkItem item) {
        // dirty is set on the item before it is written; an id above 0 updates that row, and
        // anything else is inserted as new.
        item.dirty = true;
        if (item.id > 0) getDatabase().update(TABLE, FavoritesDb.toValues(item, PARENT), "_id = ?", new String[]{"" + item.id});
        else FavoritesDb.insert(getDatabase(), TABLE, PARENT, item);
    }

    public void saveAll(ArrayList<BookmarkItem> items) {
        SQLiteDatabase db = getDatabase();
        // All items share one transaction, so an exception part-way leaves none of them written.
        db.beginTransaction();
        try {
            for (BookmarkItem item : items) save(item);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Remembers the sync ids of deleted rows, so that the next sync deletes them on the service too. */
    public void markDeleted(List<String> syncIds) {
        for (String id : syncIds) {
            ContentValues v = new ContentValues();
            v.put("sync_id", id);
            getDatabase().insertWithOnConflict("deleted", null, v, SQLiteDatabase.CONFLICT_IGNORE);
        }
    }

    public static void startSync(Context context, boolean start) {
        setSyncing(context, start);
    }

    /** true starts a sync of the signed-in user's store in the background; false drops the running one's result. */
    public static synchronized void setSyncing(Context context, boolean start) {
        // Stopping only clears the flags. The running thread carries on, but it finds
        // syncInProgress false at its end and sends no notification.
        if (!start) {
            syncInProgress = isSyncing = false;
            return;
        }
        final UserInfo user = UserCenterManager.instance.getUserInfo();
        // With no signed-in user, or a sync already running, the call does nothing.
        if (user == null || syncInProgress) return;
        syncInProgress = isSyncing = true;
        // The code reports 0 when a sync starts, 1 on success and 2 on failure, along with whether
        // the store changed.
        UserCenterManager.notifySync(0, false);
        new Thread(() -> {
            boolean changed = false;
            boolean ok;
            try {
                changed = forUser(user).sync(user);
                ok = true;
            } catch (Exception e) {
                ok = false;
            }
            // This is read before the flags are cleared, so a setSyncing(false) during the network
            // call silences this result.
            boolean wanted = syncInProgress;
            syncInProgress = isSyncing = false;
            if (wanted) UserCenterManager.notifySync(ok ? 1 : 2, changed);
        }, "bookmark-sync").start();
    }

    /** Sends the store's rows and deletions, and takes the service's merged list as the store; true if it changed. */
    boolean sync(UserInfo user) throws Exception {
        SQLiteDatabase db = getDatabase();
        // Every row of both sources is read, so any parent's local _id can be mapped to its sync
        // id.
        ArrayList<BookmarkItem> rows = select(null);
        Map<Integer, String> syncIds = new HashMap<>();
        for (BookmarkItem item : rows) syncIds.put(item.id, item.syncId);
        JSONArray items = new JSONArray();
        for (BookmarkItem item : rows) {
            // Source 1 rows are not sent; the service's answer supplies the rows the store keeps
            // afterwards.
            if (item.source == 1) continue;
            // Parents are sent as sync ids because local _id values are thrown away when the
            // answer replaces the table; a top-level row (parentId 0) sends an empty parent.
            items.put(new JSONObject().put("sync_id", item.syncId).put("parent", item.parentId == 0 ? "" : syncIds.get(item.parentId))
                    .put("type", item.type).put("title", item.title).put("url", item.url).put("pos", item.position)
                    .put("time", item.lastModifyTime).put("label", item.label));
        }
        JSONArray deleted = new JSONArray();
        Cursor c = db.query("deleted", new String[]{"sync_id"}, null, null, null, null, null);
        try {
            while (c.moveToNext()) deleted.put(c.getString(0));
        } finally {
            c.close();
        }
        JSONObject body = new JSONObject().put("items", items).put("deleted", deleted);
        JSONObject answer = new JSONObject(post(serviceUrl() + "/bookmarks/sync", body.toString(), user));
        JSONArray merged = answer.getJSONArray("items");
        db.beginTransaction();
        try {
            // Both tables are wiped and rebuilt inside one transaction, so a failure part-way
            // rolls back to the old rows and pending deletions.
            db.delete(TABLE, null, null);
            db.delete("deleted", null, null);
            Map<String, Integer> ids = new HashMap<>();
            Map<Integer, String> parents = new HashMap<>();
            for (int i = 0; i < merged.length(); i++) {
                JSONObject o = merged.getJSONObject(i);
                ContentValues v = new ContentValues();
                v.put("sync_id", o.getString("sync_id"));
                v.put("type", o.optInt("type"));
                v.put("title", o.optString("title", null));
                v.put("url", o.optString("url", null));
                v.put("label", o.optString("label", null));
                v.put("pos", o.optInt("pos"));
                v.put("source", o.optInt("source"));
                v.put("last_modify_time", o.optLong("time"));
                // The first pass inserts rows without parents, because a parent may appear later
                // in the list; it records each new _id by sync id, along with the parent's sync
                // id.
                int id = (int) db.insert(TABLE, null, v);
                ids.put(o.getString("sync_id"), id);
                parents.put(id, o.optString("parent", ""));
            }
            for (Map.Entry<Integer, String> e : parents.entrySet()) {
                // A parent sync id that is empty or missing from the answer leaves the row's
                // parent column unset. For example, folder A gets _id 1, and child B (_id 2,
                // parent "A") gets parent_id 1.
                Integer parent = ids.get(e.getValue());
                if (parent == null) continue;
                ContentValues v = new ContentValues();
                v.put(PARENT, parent);
                db.update(TABLE, v, "_id = ?", new String[]{"" + e.getKey()});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // An answer without a changed field counts as changed.
        return answer.optBoolean("changed", true);
    }

    public static String serviceUrl() {
        return AppSettings.BrowserSettings.prefs().getString("service_url", "");
    }

    /** POSTs JSON to the service with the sign-in cookie; the answer's body. */
    public static String post(String url, String json, UserInfo user) throws Exception {
        return post(url, json, "application/json", user);
    }

    /** POSTs a form body to the service with the sign-in cookie; the answer's body. */
    public static String postForm(String url, String form, UserInfo user) throws Exception {
        return post(url, form, "application/x-www-form-urlencoded", user);
    }

    private static String post(String url, String body, String type, UserInfo user) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", type);
        // Both sign-in tokens go in one Cookie header as Q and T; with no user, no cookie is sent.
        if (user != null) conn.setRequestProperty("Cookie", "Q=" + user.qucToken + ";T=" + user.secToken);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        // Any status other than 200 throws, and setSyncing's thread reports that as failure (2).
        if (conn.getResponseCode() != 200) throw new IllegalStateException("HTTP " + conn.getResponseCode());
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            // The chunks are collected as bytes and decoded as UTF-8 only at the end, so a
            // character split across two reads stays whole.
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
            return buf.toString("UTF-8");
        }
    }
}
