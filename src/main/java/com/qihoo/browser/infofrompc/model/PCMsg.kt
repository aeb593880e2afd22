/*
 * One message from the PC, filled either by Gson from the service answer (only @Expose fields) or
 * from a pc_msg row by the cursor constructor. Equality follows the service id alone.
 */
package com.qihoo.browser.infofrompc.model

import android.database.Cursor

import com.google.gson.annotations.Expose

import java.io.Serializable

class PCMsg : Serializable, Cloneable {




    @Expose
    @JvmField
    var time: Long=0

    @Expose
    @JvmField
    var extra1 : String?=null
    @Expose
    @JvmField
    var type : String? = null
    @Expose
    @JvmField
    var msg : String? = null
    @Expose
    @JvmField
    var qid : String? = null
    @Expose
    @JvmField
    var hide: Int?=null
    //id用于接口交互，_id用于操作本地数据库
    @Expose
    @JvmField
    var id: Long?=null
    @Expose
    @JvmField
    var _id: Long?=null

    @JvmField
    var isShowTime : Boolean = false
    @JvmField
    var requestId: Int = 0
    @JvmField
    var isChecked: Boolean = false


    /**
     * Shallow copy; string fields are shared with the original.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    constructor()

    /**
     * Reads the cursor's current row; column names differ from fields: send_type to type, text to
     * msg, msg_id to id.
     */
    constructor(cursor: Cursor) {
        // Needs a row with every pc_msg column; PcMsgStore.list queries them all. extra1 has no
        // column, so it stays null here.
        time = cursor.getLong(cursor.getColumnIndex("time"))
        type = cursor.getString(cursor.getColumnIndex("send_type"))
        msg = cursor.getString(cursor.getColumnIndex("text"))
        qid = cursor.getString(cursor.getColumnIndex("qid"))
        // Filled through getInt, so hide is never null for rows built here.
        hide = cursor.getInt(cursor.getColumnIndex("hide"))
        id = cursor.getLong(cursor.getColumnIndex("msg_id"))
        //id用于接口交互，_id用于操作本地数据库

        _id = cursor.getLong(cursor.getColumnIndex("_id"))
    }

    override fun toString(): String {
        return "PCMsg(id=$id, type=$type, msg=$msg, time=$time, hide=$hide, isShowTime=$isShowTime, requestId=$requestId, isChecked=$isChecked)" + "_id$_id"
    }

    /**
     * Equality and hash use only id, so local _id and all other fields are ignored; two messages
     * with null id compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Compares exact classes, so a subclass instance never equals a PCMsg.
        if (javaClass != other?.javaClass) return false

        other as PCMsg
        return id == other.id

    }

    override fun hashCode(): Int {
        // Same rule as equals, with 0 for a null id.
        return id?.hashCode() ?: 0

    }


}
