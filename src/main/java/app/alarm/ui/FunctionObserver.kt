/*
 * Wraps a one-argument function as an Observer that passes each value to it. Equality and hash
 * come from the wrapped function, so two wrappers of the same function compare equal.
 */
package app.alarm.ui

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class FunctionObserver<T>(
    private val function: (T) -> Unit,
) : Observer<T>, FunctionAdapter {

    override fun getFunctionDelegate(): Function<*> = function

    override fun onChanged(value: T) {
        function(value)
    }

    override fun equals(other: Any?): Boolean =
        other is Observer<*> && other is FunctionAdapter && this.functionDelegate == other.functionDelegate

    override fun hashCode(): Int = functionDelegate.hashCode()
}
