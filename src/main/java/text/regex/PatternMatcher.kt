/*
 * Wraps a compiled Pattern: matches tests the entire input, removeMatches deletes every match, and
 * toString returns the source pattern.
 */
package text.regex

import java.io.Serializable
import java.util.regex.Pattern

class PatternMatcher(pattern: String) : Serializable {
    private val pattern: Pattern = Pattern.compile(pattern)
    fun matches(input: String): Boolean = pattern.matcher(input).matches()
    fun removeMatches(input: String): String = pattern.matcher(input).replaceAll("")
    override fun toString(): String = pattern.toString()
}
