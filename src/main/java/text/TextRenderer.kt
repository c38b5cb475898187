package text

import android.graphics.Canvas
import android.graphics.Paint
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import geometry.FloatRect
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

/**
 * Lays out the text of a text layer, at a font size of [FONT_SIZE] units, in lines of at most
 * [textWidthInt] units (StaticLayout), aligned as the paint's textAlign tells. The layer scales the
 * units to the text's size. Threads other than the main one draw through a copy ([renderPool]).
 */
class TextRenderer {
    val paint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply { textSize = FONT_SIZE }

    var text = ""
        private set

    /** Whether the text is kept laid out between changes. */
    var enableCache = true

    /** The width that the lines may take, in units. */
    var textWidthInt = FONT_SIZE.toInt()

    private var layout: StaticLayout? = null

    /** The height of a line, in units. */
    val textHeight: Float
        get() = paint.fontSpacing

    fun updateText(text: String, cached: Boolean, paint: Paint) {
        this.text = text
        enableCache = cached
        if (paint !== this.paint) this.paint.set(paint)
    }

    fun setTextCached(text: String, cached: Boolean) = updateText(text, cached, paint)

    @Synchronized
    fun updateLayout() {
        val alignment = when (paint.textAlign) {
            Paint.Align.CENTER -> Layout.Alignment.ALIGN_CENTER
            Paint.Align.RIGHT -> Layout.Alignment.ALIGN_OPPOSITE
            else -> Layout.Alignment.ALIGN_NORMAL
        }
        // StaticLayout places the lines itself; the paint draws each from its left
        val layoutPaint = TextPaint(paint).apply { textAlign = Paint.Align.LEFT }
        layout = StaticLayout.Builder.obtain(text, 0, text.length, layoutPaint, max(textWidthInt, 1))
            .setAlignment(alignment)
            .setIncludePad(false)
            .build()
    }

    /** The width, in units, that the text takes on lines of at most [maxWidth] units: its longest line, one line's height at least. */
    fun fitFontSize(maxWidth: Int): Float {
        val longest = text.split('\n').maxOf { paint.measureText(it) }
        return min(max(ceil(longest), textHeight), maxWidth.toFloat())
    }

    /** The laid out text's area, in units, from 0, 0. */
    @Synchronized
    fun getBounds(rect: FloatRect): FloatRect {
        val layout = layout ?: return rect.apply { set(0f, 0f, textWidthInt.toFloat(), textHeight) }
        rect.set(0f, 0f, layout.width.toFloat(), max(layout.height.toFloat(), textHeight))
        return rect
    }

    /** Copies for threads other than the main one. */
    val renderPool = RenderPool()

    inner class RenderPool {
        /** The bounds ([getBounds]), written into [rect]. */
        fun borrow(rect: FloatRect) = synchronized(this@TextRenderer) { getBounds(rect) }

        /** A copy of the laid out text to draw. */
        val worker: WorkerSafe
            get() = synchronized(this@TextRenderer) {
                if (layout == null) updateLayout()
                WorkerSafe(TextPaint(paint), layout!!, getBounds(FloatRect.obtain()), textHeight / 5f)
            }
    }

    /**
     * The laid out text with its own paint: [draw] draws it from 0, 0; [bounds] are its area with
     * a margin of a fifth of a line around it.
     */
    class WorkerSafe internal constructor(val paint: TextPaint, private val layout: StaticLayout, private val area: FloatRect, private val margin: Float) {

        /** A new rect each time, for the caller to recycle. */
        val bounds: FloatRect
            get() = FloatRect.obtain(area.left - margin, area.top - margin, area.right + margin, area.bottom + margin)

        /** Draws the text; [outline] draws it with the paint as it is, for an outline pass. */
        fun draw(canvas: Canvas, outline: Boolean) {
            val drawPaint = layout.paint
            drawPaint.set(paint)
            drawPaint.textAlign = Paint.Align.LEFT
            layout.draw(canvas)
        }
    }

    companion object {
        const val FONT_SIZE = 1000f

        /** Whether [text] holds glyphs that are drawn with an outline (symbols such as emoji). */
        @JvmStatic
        fun hasOutlineGlyphs(text: String) = text.any { Character.getType(it) == Character.OTHER_SYMBOL.toInt() || it.isSurrogate() }
    }
}
