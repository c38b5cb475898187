package app.text

/**
 * The words of a text, in order: a row of a text design lays out some of them.
 */
class Words() : ArrayList<String>() {

    constructor(words: List<String>) : this() {
        addAll(words)
    }

    /** Adds the words of [text], which spaces part. */
    fun splitWords(text: String) {
        addAll(text.split(' ').filter { it.isNotEmpty() })
    }

    /** The letters of the words, the spaces between them left out. */
    val length: Int
        get() = sumOf { it.length }

    /** The length of the text, the spaces between the words included. */
    fun textLength() = toString().length

    /**
     * The words on [count] lines of about equal length, each line the words joined by spaces;
     * lines without a word are empty.
     */
    fun toLines(count: Int): List<String> {
        val lines = ArrayList<String>()
        var next = 0
        for (line in 0 until count) {
            val linesLeft = count - line
            val wordsLeft = size - next
            // each line left keeps at least one word while there are words for it
            val target = (wordsLeft - (linesLeft - 1)).coerceAtLeast(0)
            val goal = subList(next, size).sumOf { it.length } / linesLeft.toFloat()
            var end = next
            var letters = 0
            while (end < next + target && (end == next || letters + this[end].length / 2f <= goal)) {
                letters += this[end].length
                end++
            }
            lines += subList(next, end).joinToString(" ")
            next = end
        }
        return lines
    }

    override fun toString() = joinToString(" ")
}
