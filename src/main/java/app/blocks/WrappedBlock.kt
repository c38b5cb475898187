package app.blocks

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import app.line.Line
import app.lineattributes.LineAttributes
import app.text.Words
import geometry.FloatRect
import ly.img.android.pesdk.backend.decoder.ImageSource
import text.design.TextDesignElement
import text.words.TextMeasurer
import kotlin.math.ceil
import kotlin.math.roundToInt
import kotlin.math.sqrt

/** A row that writes its words as a block, on one line or, wrapped, on several. */
abstract class WrappedBlock(words: Words, width: Float, attributes: LineAttributes) : Line(words, width, attributes) {
    protected var wraps = false

    /** Whether the words wrap onto about the square root of their count of lines. */
    fun setAutoWrap(autoWrap: Boolean) {
        wraps = autoWrap
    }
}

/**
 * A block of words inside [insets] and [margin] (in the row's units), on [source] stretched over
 * the row when [drawBackground] is set (mirrored for right-aligned text when [flippable], tinted
 * with [color] unless it is -1). Its lines are as long as the longest fills the inner width, placed
 * by the attributes' alignment, or each fill it when justified; they follow each other at the
 * attributes' line height, [scale] times that size, turned by [rotation] degrees.
 */
class WrappedBlockImpl(
    words: Words,
    width: Float,
    attributes: LineAttributes,
    private val source: ImageSource?,
    private val insets: FloatRect,
    @Suppress("UNUSED_PARAMETER") stretchArea: Rect? = null,
    private val color: Int,
    private val rotation: Float = 0f,
    private val flippable: Boolean,
    private val scale: Float = 1f,
    private val margin: Float = 0f,
    private val drawBackground: Boolean = false
) : WrappedBlock(words, width, attributes) {
    private var justified = false

    fun setJustified(justified: Boolean) {
        this.justified = justified
    }

    override fun createLines(): List<TextDesignElement> {
        val lines = if (wraps) words().toLines(ceil(sqrt(words().size.toDouble())).toInt()) else listOf(words().toString())
        val measurer = TextMeasurer(attributes().font())
        val advances = lines.map { line -> measurer.measure(line, SIZE).let { val w = it.width(); it.recycle(); w } }
        val textHeight = measurer.measure(" ", SIZE).let { val h = it.height(); it.recycle(); h }
        val left = insets.left + margin
        val innerWidth = frame().width() - left - insets.right - margin
        val longest = advances.maxOrNull() ?: 0f
        var top = insets.top + margin
        var bottom = top
        val elements = lines.mapIndexedNotNull { i, line ->
            if (advances[i] <= 0f) return@mapIndexedNotNull null
            val size = innerWidth / (if (justified) advances[i] else longest) * scale
            val lineWidth = advances[i] * size
            val x = when (attributes().align()) {
                Paint.Align.LEFT -> left
                Paint.Align.CENTER -> left + (innerWidth - lineWidth) / 2
                Paint.Align.RIGHT -> left + innerWidth - lineWidth
            }
            bottom = top + textHeight * size
            TextDesignElement(line, FloatRect.obtain(x, top, x + lineWidth, bottom), attributes().font(), scaleToFit = true, rotation = rotation)
                .also { top += textHeight * size * attributes().lineHeight() }
        }
        frame().bottom = frame().top + bottom + margin + insets.bottom
        return elements
    }

    override fun drawBackground(canvas: Canvas, paint: Paint) {
        val frame = frame()
        val bitmap = (if (drawBackground) source else null)
            ?.getBitmap(frame.width().roundToInt(), frame.height().roundToInt(), false) ?: return
        val imagePaint = Paint(Paint.FILTER_BITMAP_FLAG)
        if (color != -1) imagePaint.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        val matrix = Matrix().apply {
            setScale(frame.width() / bitmap.width, frame.height() / bitmap.height)
            if (flippable && attributes().align() == Paint.Align.RIGHT) postScale(-1f, 1f, frame.width() / 2, 0f)
            postTranslate(frame.left, frame.top)
        }
        canvas.drawBitmap(bitmap, matrix, imagePaint)
    }

    companion object {
        private const val SIZE = 1000f
    }
}
