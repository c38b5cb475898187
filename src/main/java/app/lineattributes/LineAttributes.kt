package app.lineattributes

import android.graphics.Paint
import app.model.FontAsset

/**
 * How a row of a text design writes its words: the font, and the alignment in the row.
 */
class LineAttributes(private val font: FontAsset, private val align: Paint.Align = Paint.Align.LEFT) {
    fun font() = font

    fun align() = align
}
