// Stand-in for the vendor's HTTP client (com.doria.box), which no registry serves: a request is a URL with
// headers and a form body, POSTed on a background thread; the answer's JSON is read into the result
// callback's type (see com.doria.callback) or the error callback hears of the failure.
package com.doria.box

import com.doria.callback.ErrorCallback
import com.doria.callback.ResultCallback
import com.doria.callback.TypedCallback
import com.doria.executor.ExecutorBuilder
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

class BoxRequest private constructor(internal val builder: Builder) {
    class Builder {
        internal var url = ""
        internal val headers = LinkedHashMap<String, String>()
        internal var body: Any? = null
        internal var owner: Any? = null
        internal var lazyRequest: (() -> BoxRequest)? = null
        internal var result: ResultCallback<*>? = null
        internal var error: ErrorCallback? = null

        fun url(url: String) = apply { this.url = url }

        /** The request actually sent, built when the request runs. */
        fun then(request: () -> BoxRequest) = apply { lazyRequest = request }

        fun <T> onResult(callback: ResultCallback<T>) = apply { result = callback }

        fun onError(callback: ErrorCallback) = apply { error = callback }

        fun build() = BoxRequest(this)
    }
}

fun BoxRequest.Builder.addHeader(name: String, value: String) = apply { headers[name] = value }

fun BoxRequest.Builder.setBody(body: Any) = apply { this.body = body }

/** The owner whose end drops the answer. */
fun BoxRequest.Builder.setExecutor(executor: ExecutorBuilder) = apply { owner = executor }

object Box {
    private val pool = Executors.newCachedThreadPool()
    private val main = Handler(Looper.getMainLooper())

    @JvmStatic
    fun execute(request: BoxRequest) {
        val owner = request.builder.owner
        pool.execute {
            val sent = request.builder.lazyRequest?.invoke()?.builder ?: request.builder
            try {
                val conn = URL(sent.url).openConnection() as HttpURLConnection
                conn.requestMethod = "POST"
                conn.doOutput = true
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                for ((name, value) in sent.headers) conn.setRequestProperty(name, value)
                conn.outputStream.use { it.write((sent.body ?: "").toString().toByteArray()) }
                if (conn.responseCode != 200) throw IllegalStateException("HTTP " + conn.responseCode)
                val text = conn.inputStream.bufferedReader().use { it.readText() }
                val callback = sent.result
                if (ExecutorBuilder.isAlive(owner) && callback is TypedCallback<*>) callback.deliver(Gson().fromJson(text, callback.type))
            } catch (e: Exception) {
                main.post { if (ExecutorBuilder.isAlive(owner)) sent.error?.onError(e) }
            }
        }
    }
}
