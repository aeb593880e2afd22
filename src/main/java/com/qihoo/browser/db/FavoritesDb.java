/*
 * Reads and writes bookmark rows, choosing on every call between the signed-in user's cloud store
 * and the local browser.db, together with the name that store gives the parent column. The
 * higher-level calls (addFavorite, updateFavorite, save, delete) check for duplicates and mark
 * rows dirty, then go through the low-level insert, update, query and deleteTree, which take the
 * database, table and parent column explicitly. Rows map to BookmarkItem through fromCursor and
 * toValues. Folders (type 1) nest through the parent column, so counting, path building and
 * deletion walk that column up or down the tree.
 */
package com.qihoo.browser.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.qihoo.browser.AppContext;
import com.qihoo.browser.browser.BookmarkItem;
import com.qihoo.browser.browser.cloud.CloudBookmarkStore;
import com.qihoo.browser.browser.usercenter.UserCenterManager;
import com.qihoo.browser.settings.AppSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** The local bookmarks table: bookmarks, folders and saved news items, each under its parent folder (0 = root). */
public class FavoritesDb {
    /**
     * Result codes of addFavorite, updateFavorite and update; update also returns 0 when the row
     * is missing, a value none of these names.
     */
    public static final int RESULT_OK = 1;
    public static final int RESULT_EXISTS = 2;
    public static final int RESULT_MOVED = 3;
    public static final int RESULT_FAILED = 4;

    public interface FavoritesDbCallback {
        void onResult(int result, int id, BookmarkItem item);
    }

    /** Signed in, the rows are the user's cloud store; else the local table. */
    static SQLiteDatabase db(Context context) {
        if (UserCenterManager.instance.isLoggedIn())
            return CloudBookmarkStore.forUser(UserCenterManager.instance.getUserInfo()).getDatabase();
        return BrowserProvider.getHelper(context != null ? context : AppContext.get()).getWritableDatabase();
    }

    /**
     * Must be paired with the store db() returns: both read the same login state, and the cloud
     * store names the column CloudBookmarkStore.PARENT.
     */
    static String parentColumn() {
        return UserCenterManager.instance.isLoggedIn() ? CloudBookmarkStore.PARENT : "parent";
    }

    /**
     * The cursor must carry every column read here; query passes a null projection, so all of them
     * come back. readOnly is derived, not stored: source 1 marks the row read-only and any other
     * source leaves it editable.
     */
    public static BookmarkItem fromCursor(Cursor c, String parentColumn) {
        BookmarkItem item = new BookmarkItem();
        item.id = c.getInt(c.getColumnIndex("_id"));
        item.parentId = c.getInt(c.getColumnIndex(parentColumn));
        item.type = c.getInt(c.getColumnIndex("type"));
        item.title = c.getString(c.getColumnIndex("title"));
        item.url = c.getString(c.getColumnIndex("url"));
        item.label = c.getString(c.getColumnIndex("label"));
        item.logo = c.getString(c.getColumnIndex("logo"));
        item.text = c.getString(c.getColumnIndex("text"));
        item.template = c.getString(c.getColumnIndex("template"));
        item.extra = c.getString(c.getColumnIndex("extra"));
        item.iconUrl = c.getString(c.getColumnIndex("icon_url"));
        item.platformName = c.getString(c.getColumnIndex("platform_name"));
        item.rank = c.getInt(c.getColumnIndex("rank"));
        item.position = c.getInt(c.getColumnIndex("pos"));
        item.source = c.getInt(c.getColumnIndex("source"));
        item.readOnly = item.source == 1 ? 1 : 0;
        item.lastModifyTime = c.getLong(c.getColumnIndex("last_modify_time"));
        item.dirty = c.getInt(c.getColumnIndex("dirty")) != 0;
        item.syncId = c.getString(c.getColumnIndex("sync_id"));
        return item;
    }

    /**
     * Neither _id nor created is written, so an update keeps both; last_modify_time is stamped
     * with the current time on every insert and update, whatever the item holds.
     */
    public static ContentValues toValues(BookmarkItem item, String parentColumn) {
        ContentValues v = new ContentValues();
        v.put(parentColumn, item.parentId);
        v.put("type", item.type);
        v.put("title", item.title);
        v.put("url", item.url);
        v.put("label", item.label);
        v.put("logo", item.logo);
        v.put("text", item.text);
        v.put("template", item.template);
        v.put("extra", item.extra);
        v.put("icon_url", item.iconUrl);
        v.put("platform_name", item.platformName);
        v.put("rank", item.rank);
        v.put("pos", item.position);
        v.put("source", item.source);
        v.put("last_modify_time", System.currentTimeMillis());
        v.put("dirty", item.dirty ? 1 : 0);
        v.put("sync_id", item.syncId);
        return v;
    }

    public static ArrayList<BookmarkItem> query(SQLiteDatabase db, String table, String parentColumn, String where, String[] args) {
        // With the favourites-on-top setting, the CASE maps folders (type 1) to 0 and everything
        // else to 1, so folders come first and each group keeps its pos order.
        String order = AppSettings.BrowserSettings.isFavTopEnabled() ? "CASE WHEN type = 1 THEN 0 ELSE 1 END, pos" : "pos";
        ArrayList<BookmarkItem> items = new ArrayList<>();
        Cursor c = db.query(table, null, where, args, null, null, order);
        try {
            while (c.moveToNext()) items.add(fromCursor(c, parentColumn));
        } finally {
            c.close();
        }
        // Child counts are taken after the cursor is closed, one COUNT query per folder and only
        // for folders; other rows keep their default childCount.
        for (BookmarkItem item : items) {
            if (item.type == 1) item.childCount = count(db, table, parentColumn + " = ?", new String[]{"" + item.id});
        }
        return items;
    }

    static int count(SQLiteDatabase db, String table, String where, String[] args) {
        Cursor c = db.query(table, new String[]{"COUNT(*)"}, where, args, null, null, null);
        try {
            // COUNT(*) without GROUP BY yields one row, so the 0 branch only covers an empty
            // cursor.
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /** The children of a folder; with a key, every bookmark whose title or URL holds it. */
    public static List<BookmarkItem> queryByParent(Context context, int parentId, String key) {
        // With no key, only the direct children of parentId are listed. With a key, parentId is
        // ignored and the search spans every folder but returns bookmarks (type 0) only; the key
        // news becomes the pattern %news% for both title and url.
        if (TextUtils.isEmpty(key))
            return query(db(context), BrowserProvider.TABLE_BOOKMARKS, parentColumn(), parentColumn() + " = ?", new String[]{"" + parentId});
        String like = "%" + key + "%";
        return query(db(context), BrowserProvider.TABLE_BOOKMARKS, parentColumn(),
                "type = 0 AND (title LIKE ? OR url LIKE ?)", new String[]{like, like});
    }

    public static List<BookmarkItem> queryChildren(String parentId, String key) {
        // parentId must be a decimal number; anything else throws NumberFormatException before any
        // query runs.
        return queryByParent(AppContext.get(), Integer.parseInt(parentId), key);
    }

    /** The children of a folder, of one type when type is given. */
    public static ArrayList<BookmarkItem> queryBookmarks(String parentId, String type) {
        // db(null) makes the local store use AppContext.get(). type, when given, is bound as a
        // string such as "1" for folders.
        if (type == null)
            return query(db(null), BrowserProvider.TABLE_BOOKMARKS, parentColumn(), parentColumn() + " = ?", new String[]{parentId});
        return query(db(null), BrowserProvider.TABLE_BOOKMARKS, parentColumn(), parentColumn() + " = ? AND type = ?", new String[]{parentId, type});
    }

    public static BookmarkItem queryById(Context context, int id) {
        // Goes through query, so a folder found here also gets its childCount; null when no row
        // has the id.
        List<BookmarkItem> items = query(db(context), BrowserProvider.TABLE_BOOKMARKS, parentColumn(), "_id = ?", new String[]{"" + id});
        return items.isEmpty() ? null : items.get(0);
    }

    /** Id of the folder with this title under parent, or -1. */
    public static int findFolderId(Context context, String title, int parent) {
        return findFolderId(db(context), BrowserProvider.TABLE_BOOKMARKS, parentColumn(), title, parent);
    }

    public static int findFolderId(SQLiteDatabase db, String table, String parentColumn, String title, int parent) {
        // When several folders under one parent share the title, the first row the cursor returns
        // wins; -1 means there is none.
        Cursor c = db.query(table, new String[]{"_id"}, "type = 1 AND title = ? AND " + parentColumn + " = ?",
                new String[]{title, "" + parent}, null, null, null);
        try {
            return c.moveToFirst() ? c.getInt(0) : -1;
        } finally {
            c.close();
        }
    }

    /** Adds the row at the end of its folder; returns its id (or -1). */
    public static long insert(Context context, BookmarkItem item) {
        return insert(db(context), BrowserProvider.TABLE_BOOKMARKS, parentColumn(), item);
    }

    public static long insert(SQLiteDatabase db, String table, String parentColumn, BookmarkItem item) {
        // The item is changed in place: it gets a random UUID as syncId when it has none, the next
        // position in its folder, and on success its new id.
        if (item.syncId == null) item.syncId = UUID.randomUUID().toString();
        // The new row goes after the highest pos in its folder: with 4 as the highest, it gets 5.
        Cursor c = db.rawQuery("SELECT MAX(pos) FROM " + table + " WHERE " + parentColumn + " = ?", new String[]{"" + item.parentId});
        try {
            item.position = c.moveToFirst() ? c.getInt(0) + 1 : 0;
        } finally {
            c.close();
        }
        ContentValues v = toValues(item, parentColumn);
        v.put("created", System.currentTimeMillis());
        long id = db.insert(table, null, v);
        // SQLiteDatabase.insert returns -1 on failure, and then item.id keeps whatever it held.
        if (id > 0) item.id = (int) id;
        return id;
    }

    /** Writes the row back; 3 when it went into another folder, 1 when updated in place, 0 when there was no row. */
    public static int update(Context context, BookmarkItem item) {
        SQLiteDatabase db = db(context);
        // Reads the stored parent first to tell a move from an edit; no row means 0 is returned
        // and nothing is written.
        Cursor c = db.query(BrowserProvider.TABLE_BOOKMARKS, new String[]{parentColumn()}, "_id = ?", new String[]{"" + item.id}, null, null, null);
        int oldParent;
        try {
            if (!c.moveToFirst()) return 0;
            oldParent = c.getInt(0);
        } finally {
            c.close();
        }
        // A move to another folder puts the row at its end, as insert does; staying in the same
        // folder keeps the position the item carries.
        if (oldParent != item.parentId) {
            Cursor m = db.rawQuery("SELECT MAX(pos) FROM bookmarks WHERE " + parentColumn() + " = ?", new String[]{"" + item.parentId});
            try {
                item.position = m.moveToFirst() ? m.getInt(0) + 1 : 0;
            } finally {
                m.close();
            }
        }
        // The update count is not read: the result only reports whether the parent changed.
        db.update(BrowserProvider.TABLE_BOOKMARKS, toValues(item, parentColumn()), "_id = ?", new String[]{"" + item.id});
        return oldParent != item.parentId ? RESULT_MOVED : RESULT_OK;
    }

    /** The id the cloud store will know the row by: its own when it has one, else a new one. */
    public static String create(BookmarkItem item, boolean loggedIn) {
        // Unlike insert, a new UUID is returned without being stored on the item, so each call on
        // an item without a syncId gives a different one.
        return item.syncId != null ? item.syncId : UUID.randomUUID().toString();
    }

    /** The titles of the folders from the root down to the item's folder, "/"-joined. */
    public static String getPath(BookmarkItem item, boolean loggedIn) {
        // Walks up the parent column at most 64 levels, stopping at the root (0) or at a parent
        // with no row. With the item in folder B (id 7, parent 3) and B in A (id 3, parent 0), the
        // loop prepends /B, then /A, and returns /A/B; an item at the root gives "/".
        StringBuilder path = new StringBuilder();
        SQLiteDatabase db = db(null);
        int parent = item.parentId;
        for (int depth = 0; parent > 0 && depth < 64; depth++) {
            Cursor c = db.query(BrowserProvider.TABLE_BOOKMARKS, new String[]{"title", parentColumn()}, "_id = ?", new String[]{"" + parent}, null, null, null);
            try {
                if (!c.moveToFirst()) break;
                path.insert(0, "/" + c.getString(0));
                parent = c.getInt(1);
            } finally {
                c.close();
            }
        }
        return path.length() == 0 ? "/" : path.toString();
    }

    /** 1 when the folder has children, else 0. */
    public static int checkEmpty(Context context, BookmarkItem folder) {
        // Counts direct children only, through the same parent column the rest of the class uses.
        return count(db(context), BrowserProvider.TABLE_BOOKMARKS, parentColumn() + " = ?", new String[]{"" + folder.id}) > 0 ? 1 : 0;
    }

    /** Writes an existing row as it stands (rows not yet stored are left to addFavorite). */
    public static void save(Context context, BookmarkItem item, FavoritesDbCallback callback) {
        // Only rows that already have an id are written; otherwise nothing is stored and the
        // callback still runs with result 0. The callback gets update's code, so a move reports 3.
        int result = item.id > 0 ? update(context, item) : 0;
        if (callback != null) callback.onResult(result, item.id, item);
    }

    /** Adds a bookmark to its folder: 1 done, 2 when the folder already holds its URL, 4 on failure. */
    public static int addFavorite(Context context, BookmarkItem item) {
        if (item == null) return RESULT_FAILED;
        SQLiteDatabase db = db(context);
        // The duplicate check applies only to bookmarks (type 0) and only within the target
        // folder; other types are always inserted, and the same URL in another folder is allowed.
        if (item.type == 0 && count(db, BrowserProvider.TABLE_BOOKMARKS, "type = 0 AND " + parentColumn() + " = ? AND url = ?",
                new String[]{"" + item.parentId, item.url}) > 0)
            return RESULT_EXISTS;
        // Clearing id and setting dirty makes the row go in as a new, dirty row; insert then fills
        // in id, syncId and position.
        item.id = 0;
        item.dirty = true;
        return insert(db, BrowserProvider.TABLE_BOOKMARKS, parentColumn(), item) > 0 ? RESULT_OK : RESULT_FAILED;
    }

    /** Updates a bookmark: 1 done, 2 when another bookmark of its folder has its URL, 4 when it is gone. */
    public static int updateFavorite(Context context, BookmarkItem item) {
        SQLiteDatabase db = db(context);
        // _id <> ? leaves the item itself out, so saving a bookmark with its own unchanged URL is
        // not a duplicate; the check looks in item.parentId, the folder the item is going to.
        if (count(db, BrowserProvider.TABLE_BOOKMARKS, "type = 0 AND " + parentColumn() + " = ? AND url = ? AND _id <> ?",
                new String[]{"" + item.parentId, item.url, "" + item.id}) > 0)
            return RESULT_EXISTS;
        item.dirty = true;
        // update gives 1 or 3 for a written row and 0 for a missing one, so a move also reports
        // RESULT_OK.
        return update(context, item) > 0 ? RESULT_OK : RESULT_FAILED;
    }

    /** Deletes rows and, for folders, everything under them; signed in, the service learns of it at the next sync. */
    public static int delete(Context context, List<BookmarkItem> items) {
        // All items share one syncIds list, so the cloud store is told of every deleted row in one
        // call; the return value is the total number of rows removed, contents of folders
        // included.
        SQLiteDatabase db = db(context);
        List<String> syncIds = new ArrayList<>();
        int n = 0;
        for (BookmarkItem item : items) n += deleteTree(db, BrowserProvider.TABLE_BOOKMARKS, parentColumn(), item.id, syncIds);
        if (UserCenterManager.instance.isLoggedIn())
            CloudBookmarkStore.forUser(UserCenterManager.instance.getUserInfo()).markDeleted(syncIds);
        return n;
    }

    /**
     * One query fetches the row and its direct children: the row's own sync_id is collected, each
     * child is recursed into, and the row itself is deleted last, so a folder's contents go before
     * it. Folder 5 holding bookmark 8 and folder 9, with 9 holding 10, removes 8, 10, 9 and then
     * 5, returning 4.
     */
    public static int deleteTree(SQLiteDatabase db, String table, String parentColumn, int id, List<String> syncIds) {
        int n = 0;
        Cursor c = db.query(table, new String[]{"_id", "sync_id"}, parentColumn + " = ? OR _id = ?", new String[]{"" + id, "" + id}, null, null, null);
        List<Integer> children = new ArrayList<>();
        try {
            while (c.moveToNext()) {
                if (c.getInt(0) == id) syncIds.add(c.getString(1));
                else children.add(c.getInt(0));
            }
        } finally {
            c.close();
        }
        for (int child : children) n += deleteTree(db, table, parentColumn, child, syncIds);
        return n + db.delete(table, "_id = ?", new String[]{"" + id});
    }
}
