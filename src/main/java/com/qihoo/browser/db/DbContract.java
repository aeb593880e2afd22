/*
 * Holds the authority and URI of the saved-pages provider; Downloads and SavedPages are two names
 * for the same table and URI.
 */
package com.qihoo.browser.db;

import android.net.Uri;

/** Names of the app's content-provider tables. */
public class DbContract {
    public static final String AUTHORITY = "com.truefruit.browser.savedpages";

    /** Saved web pages: written as downloads, listed as saved pages; both names reach one table. */
    public static class Downloads {
        public static final String TABLE = "saved_pages";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);
    }

    public static class SavedPages {
        public static final Uri CONTENT_URI = Downloads.CONTENT_URI;
        /**
         * Every column of the table SavedPagesProvider creates, in the same order.
         */
        public static final String[] PROJECTION = {"_id", "title", "url", "created", "local_path", "name", "byte_count", "icon"};
    }
}
