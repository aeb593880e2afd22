// Stand-in for the vendor's task library (com.doria.core): how a source is set up, as its callers write it.
package com.doria.core

import com.doria.lifecycle.ExecutorBuilder
import com.doria.source.ReactiveSource

fun <T> ReactiveSource<T>.setScheduler(scheduler: ExecutorBuilder): ReactiveSource<T> = scheduler(scheduler)

fun <T> ReactiveSource<T>.build(): ReactiveSource<T> = this
