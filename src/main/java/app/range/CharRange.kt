/*
 * Inclusive char range over SteppedCharRange's bounds. Every empty range (first greater than last)
 * equals every other and hashes to -1, and EMPTY is built from codes 1 and 0 so that it is empty.
 */
package app.range

class CharRange(start: Char, endInclusive: Char) : SteppedCharRange(start, endInclusive),
    BoundedRange<Char> {

    override val start: Char get() = first

    override val endInclusive: Char get() = last

    override fun equals(other: Any?): Boolean =
        other is CharRange && (first > last && other.first > other.last ||
                first == other.first && last == other.last)

    override fun hashCode(): Int =
        if (first > last) -1 else (31 * first.code + last.code)

    override fun toString(): String = "$first..$last"

    companion object {
        /** An empty range of values of type Char. */
        val EMPTY: CharRange = CharRange(1.toChar(), 0.toChar())
    }
}
