/*
 * Forwards flow values to a downstream collector in one of two ways, chosen by the constructor and
 * stored in mode. Mode 0 passes every value on; if downstream throws, it writes the throwable into
 * the shared ObjectRef so code holding that ref can see it, then rethrows. Mode 1 lets values
 * through only while the filter accepts them, like takeWhile.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package datastore.flow

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.AbortFlowException

class GuardedCollector<T> : FlowCollector<T> {
    val mode: Int

    val downstream: FlowCollector<T>

    val exception: Ref.ObjectRef<Throwable?>?

    val filter: (suspend (T) -> Boolean)?

    constructor(downstream: FlowCollector<T>, exception: Ref.ObjectRef<Throwable?>) {
        mode = 0
        this.downstream = downstream
        this.exception = exception
        this.filter = null
    }

    constructor(filter: suspend (T) -> Boolean, downstream: FlowCollector<T>) {
        mode = 1
        this.filter = filter
        this.downstream = downstream
        this.exception = null
    }

    override suspend fun emit(value: T) {
        when (mode) {
            0 -> try {
                downstream.emit(value)
            } catch (e: Throwable) {
                exception!!.element = e
                throw e
            }
            // Passes values on while the filter accepts them, then aborts the flow
            else -> if (filter!!(value)) {
                downstream.emit(value)
            } else {
                // Giving this collector as owner lets the collecting code recognise the abort as
                // its own and end quietly instead of failing.
                throw AbortFlowException(this)
            }
        }
    }
}
