/*
 * Wraps one iterator. remaining serves as the count still to skip in mode 0 and as the next index
 * to hand out in mode 1.
 */
package app.sequence

// Mode 0 skips the first `remaining` items of a DropSequence; mode 1 pairs each item with its index.
class SwitchableIterator : Iterator<Any?> {

    private val iterator: Iterator<Any?>
    private val mode: Int
    private var remaining: Int = 0

    constructor(iterator: Iterator<Any?>) {
        mode = 1
        this.iterator = iterator
    }

    constructor(drop: DropSequence) {
        mode = 0
        this.iterator = drop.sequence.iterator()
        this.remaining = drop.count
    }

    override fun hasNext(): Boolean = if (mode == 0) {
        // Skipping happens on the first hasNext or next call and does nothing once remaining
        // reaches 0. For example, a count of 2 over a, b, c yields only c.
        while (remaining > 0 && iterator.hasNext()) {
            iterator.next()
            remaining--
        }
        iterator.hasNext()
    } else {
        iterator.hasNext()
    }

    override fun next(): Any? = if (mode == 0) {
        while (remaining > 0 && iterator.hasNext()) {
            iterator.next()
            remaining--
        }
        iterator.next()
    } else {
        // After Int.MAX_VALUE items the index wraps to a negative number, and that case throws
        // instead of pairing a wrong index.
        val index = remaining++
        if (index < 0) throwIndexOverflow()
        IndexedValue(index, iterator.next())
    }
}
