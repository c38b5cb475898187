package app.line

import android.graphics.Canvas
import android.graphics.Paint
import app.lineattributes.LineAttributes
import app.text.Words
import geometry.FloatRect
import text.design.SizeValue
import text.design.TextDesignElement

/**
 * One row of a text design: its [words] laid out as elements, each a text in a frame, in a row
 * [width] wide (the frame's width; the row sets its height). [prepare] lays it out. A row without
 * text (a shape) has no [attributes].
 */
abstract class Line(private val words: Words, width: Float, private val attributes: LineAttributes?) {
    private val frame = FloatRect.permanent(0f, 0f, width, 0f)

    /** The texts of the row, with the frames that they fill, after [prepare]. */
    var elements: List<TextDesignElement> = emptyList()
        private set

    /** The row's width and height, after [prepare]. */
    val size: SizeValue
        get() = SizeValue(frame.width(), frame.height())

    /** The space added after each letter, relative to the text's height. */
    var letterSpacing = 0f
        private set

    fun words() = words

    fun setLetterSpacing(letterSpacing: Float) {
        this.letterSpacing = letterSpacing
    }

    /** Draws what the row shows behind its texts (an image, a shape), [paint] in the text's colour. */
    open fun drawBackground(canvas: Canvas, paint: Paint) {}

    fun attributes() = attributes!!

    fun frame() = frame

    protected abstract fun createLines(): List<TextDesignElement>

    fun prepare() {
        elements = createLines()
    }
}
