/*
 * Reads the service address from settings, gets the message list over HTTP, parses it with Gson
 * and saves the messages into the store when the service reports success. Any failure gives null,
 * which the caller treats as no unread count.
 */
package com.qihoo.browser.infofrompc

import com.google.gson.GsonBuilder
import com.qihoo.browser.infofrompc.model.InfoFromPcModel
import com.qihoo.browser.settings.AppSettings
import java.net.HttpURLConnection
import java.net.URL

/** Fetches the messages the user's PC sent from the message service (at the "service_url" setting) into the store. */
object PcMsgFetcher {
    /** Runs on a worker thread; returns the service's answer, or null when it cannot be reached. */
    @JvmStatic
    fun fetch(store: PcMsgStore): InfoFromPcModel? {
        val base = AppSettings.BrowserSettings.prefs().getString("service_url", "")
        // An empty or missing address skips the network and returns null.
        if (base.isNullOrEmpty()) return null
        return try {
            val connection = URL("$base/pcmsg/list").openConnection() as HttpURLConnection
            val body = connection.inputStream.bufferedReader().use { it.readText() }
            connection.disconnect()
            // Only @Expose fields are filled, so fields without it keep their defaults.
            val model = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
                    .fromJson(body, InfoFromPcModel::class.java)
            // The answer is returned even for a nonzero errno; only errno 0 saves.
            if (model.errno == 0) model.data?.lists?.let { store.save(it) }
            model
        } catch (e: Exception) {
            null
        }
    }
}
