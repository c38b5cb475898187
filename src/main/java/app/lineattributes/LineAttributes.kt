package app.lineattributes

import android.graphics.Paint
import app.model.FontAsset

/**
 * How a row of a text design writes its words: the font, the alignment in the row, and the height
 * of the row's lines relative to the text's height (where a row wraps its words onto several).
 */
class LineAttributes(private val font: FontAsset, private var align: Paint.Align = Paint.Align.LEFT) {
    private var lineHeight = 1f

    fun font() = font

    fun align() = align

    fun lineHeight() = lineHeight

    fun setAlignment(align: Paint.Align) {
        this.align = align
    }

    fun setLineHeight(lineHeight: Float) {
        this.lineHeight = lineHeight
    }
}
