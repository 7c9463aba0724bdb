/*
 * Handles flow values in a way set by mode, with an untyped result object. Modes 0 and 1 are
 * identical: result must be a Ref.ObjectRef, the first value is stored there, and collection
 * aborts, like first(). Any other mode casts values to DataStoreData and result to DataStoreState.
 * Each value replaces the state's data and refreshes it by the data's id in ReadMode.GENERAL,
 * without stopping the flow.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package datastore.flow

import datastore.core.DataStoreData
import datastore.core.DataStoreState
import datastore.core.ReadMode
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.AbortFlowException

class ValueCollector(val result: Any, val mode: Int) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (mode) {
            // Keeps the received value and stops the flow
            0 -> {
                val ref = result as Ref.ObjectRef<Any?>
                ref.element = value
                throw AbortFlowException(this)
            }
            1 -> {
                val ref = result as Ref.ObjectRef<Any?>
                ref.element = value
                throw AbortFlowException(this)
            }
            else -> {
                val data = value as DataStoreData
                val state = result as DataStoreState
                state.data = data
                state.refresh(data.info.id, ReadMode.GENERAL)
            }
        }
    }
}
