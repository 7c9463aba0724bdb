package text.regex

/**
 * Splits on LF, CR or CRLF and drops the separators. "a\n" yields "a" and then "". An empty string
 * yields one "".
 */
internal class LineIterator(private val string: String) : Iterator<String> {
    // Флаг: 0 — не знаем, есть ли следующая строка; 1 — есть; 2 — нет
    private var state = 0

    // Где начинается текущая (следующая) строка
    private var startIndex = 0

    // Где она заканчивается (до какого индекса не включая)
    private var lineEnd = 0

    // Длина разделителя строки: 1 для LF или CR, 2 для CRLF, -1 — значит конец текста
    private var lineSeparatorLength = 0

    override fun hasNext(): Boolean {
        // The cached answer keeps repeated hasNext calls from rescanning.
        if (state != 0) return state == 1
        if (lineSeparatorLength < 0) {
            state = 2 // уже дошли до конца — строк больше нет
            return false
        }

        // Ищем конец строки
        var nextEnd = (string as CharSequence).length
        var lineSep = -1

        for (i in startIndex until (string as CharSequence).length) {
            val ch = string[i]
            if (ch == '\n' || ch == '\r') {
                nextEnd = i
                lineSep = 1
                // Если встретили CR и следом идёт LF — считаем это CRLF (2 символа)
                if (ch == '\r' && i + 1 < (string as CharSequence).length &&
                    string[i + 1] == '\n'
                ) {
                    lineSep = 2
                }
                break
            }
        }

        // Запоминаем результат поиска
        state = 1
        // -1 marks the last line. The next hasNext after it returns false.
        lineSeparatorLength = lineSep
        lineEnd = nextEnd
        return true
    }

    override fun next(): String {
        // Если не знаем — проверим
        if (!hasNext()) throw NoSuchElementException()

        state = 0
        // Вырезаем подстроку, затем сдвигаем начало на длину разделителя
        val line = (string as CharSequence).subSequence(startIndex, lineEnd).toString()
        startIndex = lineEnd + lineSeparatorLength
        return line
    }
}
