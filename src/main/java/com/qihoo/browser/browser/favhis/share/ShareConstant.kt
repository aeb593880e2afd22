package com.qihoo.browser.browser.favhis.share

import com.doria.request.DoriaRequest
import com.qihoo.browser.browser.cloud.CloudBookmarkStore
import com.qihoo.browser.browser.usercenter.UserCenterManager
import com.qihoo.common.base.util.HashHelper
import org.json.JSONObject
import java.net.URLEncoder

/** Keys of a shared folder's values handed between the share screens, and the share service's requests. */
object ShareConstant {
    const val INTENT_KEY_SHARE_ID = "share_id"
    const val INTENT_KEY_SHARE_TITLE = "share_title"
    const val INTENT_KEY_SHARE_DESCRIPTION = "share_description"
    const val INTENT_KEY_SHARE_NUMBER = "share_number"
    const val INTENT_KEY_SHARE_CODE = "share_code"
    const val INTENT_KEY_SHARE_FROM = "share_from"
    const val INTENT_KEY_SHARE_RECORD = "share_record"
    const val TITLE_MAX_LENGTH = 30
    const val DESCRIPTION_MAX_LENGTH = 100
    /** An answer whose message is for the user (e.g. an empty title). */
    const val CODE_SHOW_MSG = 2

    /** The share service, under the "service_url" setting. */
    val BASE_URL: String
        get() = CloudBookmarkStore.serviceUrl() + "/favshare"

    fun commonParams(): MutableMap<String, String> =
            linkedMapOf("time" to (System.currentTimeMillis() / 1000).toString(), "user" to UserCenterManager.instance.getUserId())

    /** The MD5 of the parameters sorted by name, as name=value pairs joined by '&'. */
    fun sign(params: Map<String, String>): String =
            HashHelper.hash(params.toSortedMap().entries.joinToString("&") { it.key + "=" + it.value })

    fun buildBody(params: Map<String, String>): String =
            params.entries.joinToString("&") { it.key + "=" + URLEncoder.encode(it.value, "UTF-8") }

    class UpdateParam(val shareId: String, val title: String?, val description: String?, val keepShared: Boolean)

    class Resp(val code: Int, val msg: String)

    /** Changes a share's title or description, or cancels it (keepShared false); the service's answer (code -1 when it can't be reached). */
    fun updateShare(): DoriaRequest<UpdateParam, Resp?> = DoriaRequest<UpdateParam, Resp?> { _, p ->
        val params = commonParams()
        params["share_id"] = p.shareId
        p.title?.let { params["title"] = it }
        p.description?.let { params["description"] = it }
        params["status"] = if (p.keepShared) "1" else "0"
        params["sign"] = sign(params)
        try {
            val answer = JSONObject(CloudBookmarkStore.postForm(BASE_URL + "/v1/update", buildBody(params), UserCenterManager.instance.getUserInfo()))
            Resp(answer.getInt("code"), answer.optString("msg"))
        } catch (e: Exception) {
            Resp(-1, "")
        }
    }.onAsync()
}
