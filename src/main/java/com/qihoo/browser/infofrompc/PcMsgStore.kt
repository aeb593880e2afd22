/*
 * One SQLite table holds the messages; the unique msg_id makes saving a list again add only unseen
 * messages. save and list lock the same instance, so a fetch on a worker and a read on the UI
 * thread do not interleave.
 */
package com.qihoo.browser.infofrompc

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.qihoo.browser.infofrompc.model.PCMsg

/** The messages sent from the user's PC, kept on the phone: one row per message id. */
class PcMsgStore(context: Context) : SQLiteOpenHelper(context, "pc_msg.db", null, 1) {
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE pc_msg (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id INTEGER UNIQUE, time INTEGER,"
                + " send_type TEXT, text TEXT, qid TEXT, hide INTEGER NOT NULL DEFAULT 0)")
    }

    /**
     * The version is 1, so no upgrade step has to run.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /** Keeps the messages not kept yet; returns how many were new. */
    @Synchronized
    fun save(messages: List<PCMsg>): Int {
        var added = 0
        for (m in messages) {
            val values = ContentValues()
            values.put("msg_id", m.id)
            values.put("time", m.time)
            values.put("send_type", m.type)
            values.put("text", m.msg)
            values.put("qid", m.qid)
            values.put("hide", m.hide ?: 0)
            // CONFLICT_IGNORE returns -1 for a row skipped by the unique msg_id; saving ids 5 and
            // 6 when 5 is kept adds one row and returns 1.
            if (writableDatabase.insertWithOnConflict("pc_msg", null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1L) added++
        }
        return added
    }

    /** The shown messages, newest first. */
    @Synchronized
    fun list(): List<PCMsg> {
        val messages = ArrayList<PCMsg>()
        // Only rows with hide 0; among equal times the later insert comes first. use closes the
        // cursor.
        readableDatabase.query("pc_msg", null, "hide = ?", arrayOf("0"), null, null, "time DESC, _id DESC").use { c ->
            while (c.moveToNext()) messages.add(PCMsg(c))
        }
        return messages
    }
}
