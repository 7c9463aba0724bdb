/*
 * Serves two lazy sequences with one class, chosen by the constructor. hasNext looks ahead and
 * caches the result, and next consumes that cache. The meaning of state differs by mode. In mode
 * 0, -1 means not yet looked ahead, 0 means finished and 1 means an item is ready. In mode 1, 0
 * means the current nested iterator must be checked again, 1 means it has an item and 2 means
 * everything is exhausted.
 */
package app.sequence

// Mode 0 filters a FilteringSequence; mode 1 flattens the nested iterators of a TransformingSequence.
internal class FilteringIterator : Iterator<Any?> {

    private val source: Sequence<Any?>
    private val iterator: Iterator<Any?>
    private val mode: Int
    private var state: Int = 0
    private var nextValue: Any? = null

    constructor(filter: FilteringSequence) {
        mode = 0
        source = filter
        iterator = filter.sequence.iterator()
        state = -1
    }

    constructor(transform: TransformingSequence) {
        mode = 1
        source = transform
        iterator = transform.sequence.iterator()
    }

    private fun findNext() {
        while (iterator.hasNext()) {
            val item = iterator.next()
            // This cast holds only in mode 0, the only mode that calls findNext.
            val filter = source as FilteringSequence
            if (filter.predicate(item) == filter.expected) {
                nextValue = item
                state = 1
                return
            }
        }
        state = 0
    }

    private fun advanceNested(): Boolean {
        val nested = nextValue
        // In mode 1, nextValue holds the current nested iterator, which is reused until it runs
        // dry.
        if (nested != null && (nested as Iterator<*>).hasNext()) {
            state = 1
            return true
        }
        while (iterator.hasNext()) {
            val item = iterator.next()
            val transform = source as TransformingSequence
            val newNested = transform.iteratorTransformer(transform.transformer(item))
            // Empty nested iterators are skipped, so sources mapping to [] and then [a] yield only
            // a.
            if (newNested.hasNext()) {
                nextValue = newNested
                state = 1
                return true
            }
        }
        state = 2
        nextValue = null
        return false
    }

    override fun hasNext(): Boolean = when (mode) {
        0 -> {
            if (state == -1) findNext()
            state == 1
        }
        else -> {
            when (state) {
                1 -> true
                2 -> false
                else -> advanceNested()
            }
        }
    }

    override fun next(): Any? = when (mode) {
        0 -> {
            if (state == -1) findNext()
            if (state == 0) throw NoSuchElementException()
            val value = nextValue
            // The item is handed out, and state -1 makes the next call scan forward from the
            // source again.
            nextValue = null
            state = -1
            value
        }
        else -> {
            if (state == 2) throw NoSuchElementException()
            if (state == 0 && !advanceNested()) throw NoSuchElementException()
            // Resetting to 0 makes the following hasNext or next check the nested iterator again
            // rather than assume it still has items.
            state = 0
            (nextValue as Iterator<*>).next()
        }
    }
}
