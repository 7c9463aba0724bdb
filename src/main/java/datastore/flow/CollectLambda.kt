/*
 * Builds a suspend CoroutineScope lambda that collects the flow into the collector.
 */
package datastore.flow

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

fun <T> collectLambda(flow: Flow<T>, collector: FlowCollector<T>): suspend CoroutineScope.() -> Unit = {
    flow.collect(collector)
}
