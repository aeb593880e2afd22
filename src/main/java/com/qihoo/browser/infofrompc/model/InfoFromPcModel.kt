/*
 * The service's answer as Gson fills it: errno, msg, and data with the message list and unread
 * count.
 */
package com.qihoo.browser.infofrompc.model

import com.google.gson.annotations.Expose

import java.io.Serializable

class InfoFromPcModel : Serializable, Cloneable {

    @Expose
    @JvmField
    var data : InfoFromPcData? = null
    @Expose
    var msg : String? = null
        private set
    /**
     * -1 until the answer sets it, so a missing errno counts as failure to PcMsgFetcher, which
     * saves only on 0.
     */
    @Expose
    @JvmField
    var errno: Int = -1


    /**
     * Shallow copy, so the clone shares the same data object and its lists.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    class InfoFromPcData {
        @JvmField
        @Expose
        var lists : ArrayList<PCMsg>? = null
        @JvmField
        @Expose
        var unRead: Int = -1
        @JvmField
        var sourceSize: Int = -1


    }


}
