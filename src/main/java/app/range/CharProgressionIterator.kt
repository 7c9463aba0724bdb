/*
 * Walks char codes from first toward last by step and stops after returning last, so last must be
 * reachable from first in whole steps. For 'a', 'e' and step 2 it yields a, c, e.
 */
package app.range

import java.util.NoSuchElementException

class CharProgressionIterator(first: Char, last: Char, private val step: Int) : Iterator<Char> {
    private val finalElement = last.code
    private var hasNext: Boolean = if (step > 0) first <= last else first >= last
    private var next = if (hasNext) first.code else finalElement

    override fun hasNext(): Boolean = hasNext

    override fun next(): Char {
        val value = next
        if (value == finalElement) {
            if (!hasNext) throw NoSuchElementException()
            hasNext = false
        } else {
            next += step
        }
        return value.toChar()
    }
}
