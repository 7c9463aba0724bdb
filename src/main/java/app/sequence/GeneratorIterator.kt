/*
 * Walks a GeneratorSequence. The first value comes from seed, and each later value is nextFunction
 * applied to the previous one. Iteration ends at the first null, and a value is computed only when
 * hasNext or next needs it.
 */
package app.sequence

internal class GeneratorIterator(
    private val generator: GeneratorSequence,
) : Iterator<Any?> {

    // -2: nothing computed yet, -1: next value pending, 0: finished, 1: value ready
    private var state: Int = -2
    private var nextValue: Any? = null

    @Suppress("UNCHECKED_CAST")
    private fun computeNext() {
        nextValue = if (state == -2) {
            (generator.seed as () -> Any?).invoke()
        } else {
            (generator.nextFunction as (Any?) -> Any?).invoke(nextValue!!)
        }
        // A null from seed gives an empty iteration. A null from nextFunction ends it after the
        // values already produced.
        state = if (nextValue == null) 0 else 1
    }

    override fun hasNext(): Boolean {
        if (state < 0) computeNext()
        return state == 1
    }

    override fun next(): Any? {
        if (state < 0) computeNext()
        if (state == 0) throw NoSuchElementException()
        val value = nextValue
        // State -1 makes the next call apply nextFunction to the value still held in nextValue.
        state = -1
        return value
    }
}
