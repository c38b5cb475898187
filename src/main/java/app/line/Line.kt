package app.line

import app.lineattributes.LineAttributes
import app.text.Words
import geometry.FloatRect
import text.design.SizeValue
import text.design.TextDesignElement

/**
 * One row of a text design: its [words] laid out as elements, each a text in a frame, in a row
 * [width] wide (the frame's width; the row sets its height). [prepare] lays it out.
 */
abstract class Line(private val words: Words, width: Float, private val attributes: LineAttributes) {
    private val frame = FloatRect.permanent(0f, 0f, width, 0f)

    /** The texts of the row, with the frames that they fill, after [prepare]. */
    var elements: List<TextDesignElement> = emptyList()
        private set

    /** The row's width and height, after [prepare]. */
    val size: SizeValue
        get() = SizeValue(frame.width(), frame.height())

    fun words() = words

    fun attributes() = attributes

    fun frame() = frame

    protected abstract fun createLines(): List<TextDesignElement>

    fun prepare() {
        elements = createLines()
    }
}
