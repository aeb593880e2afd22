// Stand-in for the vendor's callback library (com.doria.callback), which no registry serves: what a request
// answers (its body read into the callback's type), where the callback runs (the main thread) and which
// owner a chain's steps belong to.
package com.doria.callback

import android.os.Handler
import android.os.Looper
import com.doria.executor.ExecutorBuilder
import com.doria.request.DoriaRequest

class Response<T>(@JvmField val body: T)

fun interface ResultCallback<T> {
    fun onResult(res: Response<T>)
}

fun interface ErrorCallback {
    fun onError(e: Exception)
}

/** A result callback that knows the type its answer is read into and the thread it runs on. */
class TypedCallback<T>(val type: Class<T>, private val inner: ResultCallback<T>, private val onMain: Boolean) : ResultCallback<T> {
    override fun onResult(res: Response<T>) {
        if (onMain) Handler(Looper.getMainLooper()).post { inner.onResult(res) } else inner.onResult(res)
    }

    @Suppress("UNCHECKED_CAST")
    fun deliver(body: Any?) = onResult(Response(body as T))
}

inline fun <reified T> ResultCallback<T>.mainThread(): ResultCallback<T> = TypedCallback(T::class.java, this, true)

/** The chain's results are dropped once the owner has ended. */
fun <P, R> DoriaRequest<P, R>.runOn(executor: ExecutorBuilder): DoriaRequest<P, R> = bindOwner(executor)
