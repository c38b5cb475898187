package text.words

import android.graphics.Paint
import app.model.FontAsset
import geometry.FloatRect

/**
 * Measures texts written in [font]: the box that a line takes, its advance wide and its font's
 * ascent to descent high, the baseline at y 0.
 */
class TextMeasurer(font: FontAsset) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { typeface = font.typeface }

    /** The box of [text] at the font size [size], for the caller to recycle. */
    fun measure(text: String, size: Float): FloatRect {
        paint.textSize = size
        val metrics = paint.fontMetrics
        return FloatRect.obtain(0f, metrics.ascent, paint.measureText(text), metrics.descent)
    }
}
