// Stand-in for the vendor's task library (com.doria.flow): a flow bound to an owner's life, and a flow whose steps
// run on the main thread.
package com.doria.flow

import com.doria.executor.ExecutorBuilder

fun <P, R> Flow<P, R>.bindLifecycle(owner: ExecutorBuilder): Flow<P, R> = bindOwner(owner)

fun <P, R> Flow<P, R>.runOnMain(): Flow<P, R> = allOnMain()
