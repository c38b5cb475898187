package app.imageline

import android.graphics.Canvas
import android.graphics.Paint
import app.line.SimpleLine
import app.lineattributes.LineAttributes
import app.text.Words
import app.util.ScaleType
import app.util.draw
import geometry.FloatRect
import ly.img.android.pesdk.backend.decoder.ImageSource
import text.design.TextDesignElement

/**
 * A row written on an image (a banderole): the image fills the row, and the words fill it less
 * [insets] (in the row's units); [color] tints the image, -1 for none.
 */
class ImageTextLine(
    words: Words,
    width: Float,
    attributes: LineAttributes,
    val image: ImageSource,
    private val insets: FloatRect,
    @Suppress("UNUSED_PARAMETER") stretchArea: Any?,
    val color: Int
) : SimpleLine(words, width - insets.left - insets.right, attributes) {

    override fun createLines(): List<TextDesignElement> {
        val text = super.createLines().single()
        frame().set(0f, 0f, frame().width() + insets.left + insets.right, frame().height() + insets.top + insets.bottom)
        text.frame.offset(insets.left, insets.top)
        return listOf(text)
    }

    override fun drawBackground(canvas: Canvas, paint: Paint) {
        draw(canvas, image, frame(), Paint(Paint.FILTER_BITMAP_FLAG), ScaleType.FIT)
    }
}
