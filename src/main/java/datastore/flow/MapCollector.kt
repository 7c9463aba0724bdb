/*
 * Wraps a flow so a callback runs after upstream collection ends, as onCompletion does. On
 * failure, the callback gets the throwable and a collector that throws it if emitted into, then
 * the original error is rethrown. On success, it gets null and a SafeCollector bound to the
 * current context, released in finally.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package datastore.flow

import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.ThrowingCollector
import kotlinx.coroutines.flow.internal.SafeCollector
import kotlinx.coroutines.flow.invokeSafely

class MapCollector<T>(
    val flow: Flow<T>,
    val transform: suspend (FlowCollector<T>, Throwable?) -> Unit
) : Flow<T> {
    override suspend fun collect(flowCollector: FlowCollector<T>) {
        try {
            flow.collect(flowCollector)
        } catch (th: Throwable) {
            ThrowingCollector(th).invokeSafely(transform, th)
            throw th
        }
        // Normal completion: the callback gets a collector checked against the current context
        val safeCollector = SafeCollector(flowCollector, currentCoroutineContext())
        try {
            transform(safeCollector, null)
        } finally {
            safeCollector.releaseIntercepted()
        }
    }
}
