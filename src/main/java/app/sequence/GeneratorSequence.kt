/*
 * Builds a lazy sequence in one of two modes. One takes a seed function and a next-value function,
 * iterated by GeneratorIterator. The other takes input text and a (text, index) function, iterated
 * by MatchRangeIterator.
 */
package app.sequence

import text.regex.MatchRangeIterator

class GeneratorSequence : Sequence<Any?> {

    private val mode: Int
    val seed: Any?
    val nextFunction: Function<*>

    constructor(getInitialValue: () -> Any?, getNextValue: (Any?) -> Any?) {
        mode = 0
        seed = getInitialValue
        nextFunction = getNextValue
    }

    constructor(
        input: CharSequence,
        getNextValue: (CharSequence, Int) -> Any?,
    ) {
        mode = 1
        seed = input
        nextFunction = getNextValue
    }

    override fun iterator(): Iterator<Any?> = when (mode) {
        0 -> GeneratorIterator(this)
        else -> MatchRangeIterator(this)
    }
}
