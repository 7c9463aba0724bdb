/*
 * Lazily maps each item to an iterator and yields their items in turn, using FilteringIterator.
 */
package app.sequence

internal class TransformingSequence(
    val sequence: Sequence<Any?>,
    val transformer: (Any?) -> Any?,
    val iteratorTransformer: (Any?) -> Iterator<Any?>,
) : Sequence<Any?> {

    override fun iterator(): Iterator<Any?> = FilteringIterator(this)
}
