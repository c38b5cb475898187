package textrender

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import app.property.PseudoRandom
import app.textlayout.TextLayout
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import text.design.SizeValue
import text.design.TextDesignElement
import text.words.TextMeasurer
import text.design.TextLayout as DesignTextLayout

/**
 * Lays a text out through a text design ([layoutText], at a width of [WIDTH] units) and draws the
 * laid out rows: the particles around the text, the images and shapes of the rows and their texts,
 * each filling its frame.
 */
class TextRenderer(private val stateHandler: StateHandler) {
    private var layout: DesignTextLayout? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var seed = 0L
    private var size = SizeValue.zero

    val isReady: Boolean
        get() = layout != null

    /** The laid out text's width over its height. */
    var scale = 1f
        private set

    /** Lays [text] out through [design], whose random choices [seed] makes. */
    fun layoutText(design: TextLayout, text: String, seed: Long) {
        design.bindStateHandler(stateHandler)
        design.dispatchUpdate(seed)
        this.seed = seed
        layout = design.layout(text, WIDTH).also {
            size = it.measure()
            scale = size.width / size.height
        }
    }

    /**
     * Draws the laid out text [width] pixels wide in [color]; [inverted] fills the area with the
     * colour and cuts the text out of it.
     */
    fun draw(canvas: Canvas, width: Int, color: Int, inverted: Boolean) {
        val layout = layout ?: return
        canvas.save()
        canvas.scale(width / WIDTH, width / WIDTH)
        if (inverted) canvas.drawColor(color)
        paint.color = color
        // the particles, around the text, are placed alike at each draw of the same seed
        layout.emphasis?.draw(canvas, size, layout.relativeInsets, 255, PseudoRandom().apply { onUpdate(seed) })
        paint.xfermode = if (inverted) PorterDuffXfermode(PorterDuff.Mode.DST_OUT) else null
        var top = layout.relativeInsets.top * WIDTH
        for (row in layout.rows) {
            canvas.save()
            canvas.translate(layout.relativeInsets.left * WIDTH, top)
            row.drawBackground(canvas, paint)
            row.elements.forEach { drawElement(canvas, it) }
            canvas.restore()
            top += row.size.height + layout.lineSpacing * WIDTH
        }
        canvas.restore()
    }

    /** Writes the element's text so that it fills its frame. */
    private fun drawElement(canvas: Canvas, element: TextDesignElement) {
        val bounds = TextMeasurer(element.font).measure(element.text, SIZE)
        if (bounds.width() > 0 && bounds.height() > 0) {
            paint.typeface = element.font.typeface
            paint.textSize = SIZE
            canvas.save()
            canvas.rotate(element.rotation, element.frame.centerX(), element.frame.centerY())
            canvas.translate(element.frame.left, element.frame.top)
            canvas.scale(element.frame.width() / bounds.width(), element.frame.height() / bounds.height())
            canvas.drawText(element.text, 0f, -bounds.top, paint)
            canvas.restore()
        }
        bounds.recycle()
    }

    companion object {
        /** The width that texts are laid out at. */
        const val WIDTH = 1000f

        /** The font size that texts are measured and drawn at before they are scaled to their frames. */
        private const val SIZE = 1000f
    }
}
