package text.regex

import app.sequence.GeneratorSequence
import util.ClampUtil

/**
 * Yields the ranges of input.seed between matches found by input.nextFunction: the text before the
 * first match, between matches, and after the last.
 */
internal class MatchRangeIterator(private val input: GeneratorSequence) : Iterator<IntRange> {
    // Сохранённое значение следующего диапазона (или null, если ещё не поискали)
    private var nextRange: IntRange? = null

    // Позиция, с которой продолжим искать следующие совпадения
    private var searchIndex: Int = run {
        val startLength = (input.seed as CharSequence).length
        ClampUtil.clamp(0, 0, startLength) // 0..length
    }

    // Конец предыдущего совпадения (изначально 0)
    private var matchEnd: Int = searchIndex

    // -1 -> ещё не искали, 0 -> искали, но нет; 1 -> есть следующий
    private var state = -1

    /**
     * Найти следующий диапазон, начиная с searchIndex.
     * Результат кладём в nextRange и ставим state = 1, либо state = 0 и null если больше нет.
     */
    private fun advance() {
        // searchIndex is -1 once the tail range has been produced, which ends iteration.
        if (searchIndex < 0) {
            state = 0
            nextRange = null
            return
        }

        val inLen = (input.seed as CharSequence).length
        if (searchIndex > inLen) {
            // {searchIndex} > {input length} -> конец последовательности
            nextRange = IntRange(matchEnd, RatingHost.lastIndex((input.seed as CharSequence)))
            searchIndex = -1
            state = 1
            return
        }

        // m is read as (start, length) of a match, or null when there are none left.
        val m = input.nextFunction.invoke((input.seed as CharSequence), searchIndex)
        if (m == null) {
            // Больше совпадений нет -> до самого конца
            nextRange = IntRange(matchEnd, RatingHost.lastIndex((input.seed as CharSequence)))
            searchIndex = -1
        } else {
            val idx = m.first
            val len = m.second
            // Диапазон от matchEnd до индекса найденного совпадения
            nextRange = ClampUtil.span(matchEnd, idx)
            // Следующий диапазон начинается сразу после совпадения
            matchEnd = idx + len
            // Если len == 0 — шаг в один символ вперёд, иначе с конца совпадения
            searchIndex = matchEnd + if (len == 0) 1 else 0
        }
        state = 1
    }

    override fun hasNext(): Boolean {
        if (state == -1) advance()
        return state == 1
    }

    override fun next(): IntRange {
        if (state == -1) advance()
        if (state == 0) throw NoSuchElementException() // больше нет диапазонов

        // state 1 is only set together with a non-null nextRange.
        val result = nextRange!!
        nextRange = null
        state = -1 // готовимся к следующему запуску
        return result
    }
}
