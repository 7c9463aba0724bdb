/*
 * Lazily keeps items whose predicate result equals expected, using FilteringIterator.
 */
package app.sequence

internal class FilteringSequence(
    val sequence: Sequence<Any?>,
    val expected: Boolean,
    val predicate: (Any?) -> Boolean,
) : Sequence<Any?> {

    override fun iterator(): Iterator<Any?> = FilteringIterator(this)
}
