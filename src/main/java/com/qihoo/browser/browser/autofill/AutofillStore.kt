/*
 * Keeps the saved logins in SQLite, in the accounts table of autofill.db at version 1. query reads
 * rows back sorted by site and then user name, as AutofillAccount objects. save replaces on the
 * (site, username) unique key, and delete goes by _id.
 */
package com.qihoo.browser.browser.autofill

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** The saved logins: one row per site and user name. */
class AutofillStore(context: Context) : SQLiteOpenHelper(context, "autofill.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE accounts (_id INTEGER PRIMARY KEY AUTOINCREMENT, site TEXT NOT NULL, " +
                "username TEXT NOT NULL, password TEXT, preset INTEGER DEFAULT 0, UNIQUE(site, username))")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /** Accounts of one site, or of every site when site is null. */
    fun query(site: String?): ArrayList<AutofillAccount> {
        val list = ArrayList<AutofillAccount>()
        val where = if (site == null) null else "site = ?"
        val args = if (site == null) null else arrayOf(site)
        // Columns are read by position, which follows the CREATE TABLE order: _id, site, username,
        // password, preset.
        readableDatabase.query("accounts", null, where, args, null, null, "site, username").use { c ->
            while (c.moveToNext()) {
                list.add(AutofillAccount(c.getLong(0), c.getString(1), c.getString(2),
                        c.getString(3) ?: "", c.getInt(4) != 0))
            }
        }
        return list
    }

    /** Saves a login; the same site and user name keeps one row with the newest password. */
    fun save(site: String, username: String, password: String) {
        val values = ContentValues()
        values.put("site", site)
        values.put("username", username)
        values.put("password", password)
        // CONFLICT_REPLACE deletes the clashing row and inserts a new one, so a re-saved login
        // gets a new _id and preset falls back to 0.
        writableDatabase.insertWithOnConflict("accounts", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun delete(id: Long) {
        writableDatabase.delete("accounts", "_id = ?", arrayOf(id.toString()))
    }
}
