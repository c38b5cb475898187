package textdrawable

import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import geometry.FloatRect

/** A typeface that drawables measure and draw text with. */
class AndroidDrawableFont(val typeface: Typeface) {
    private val paint = Paint().apply {
        isAntiAlias = true
        typeface = this@AndroidDrawableFont.typeface
    }

    /** The bounds of the ink of [text] at [textSize], relative to its start on the baseline. */
    @Synchronized
    fun getTextBounds(text: String, textSize: Float): FloatRect {
        paint.textSize = textSize
        val bounds = Rect()
        paint.getTextBounds(text, 0, text.length, bounds)
        return FloatRect.obtain(bounds)
    }

    /** The advance of [text] at [textSize] and the font's line from its ascent to its descent. */
    @Synchronized
    fun measureText(text: String, textSize: Float): FloatRect {
        paint.textSize = textSize
        val metrics = paint.fontMetrics
        return FloatRect.obtain(0f, metrics.ascent, paint.measureText(text), metrics.descent)
    }
}
