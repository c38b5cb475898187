/*
 * Measures a block of text rows. The height is the stacked row heights, plus spacing between rows
 * and top and bottom insets, both scaled.
 */
package text.design

import android.graphics.RectF
import app.particles.ParticleRenderer
import geometry.FloatRect
import app.line.Line as TextLayoutRow
import app.text.Words as TextLine

class TextLayout(
    text: String,
    lines: ArrayList<TextLine>,
    val relativeInsets: FloatRect,
    var lineSpacing: Float,
    val rows: List<TextLayoutRow>,
    val emphasis: ParticleRenderer?,
    private val scale: Float
) {


  fun measure(): SizeValue {
    // One gap per adjacent pair of rows, and -1 when there are no rows.
    val lineCount = rows.size - 1
    val rowHeightsSum = rows.fold(0f) { acc, row -> acc + row.size.height }

    // Three rows of height 20 with spacing 4 and scale 2 give 60 + 2·4·2 = 76.
    val textHeight = rowHeightsSum + lineCount * lineSpacing * scale

    val paddingRect = RectF(
        relativeInsets.left * scale,
        relativeInsets.top * scale,
        relativeInsets.right * scale,
        relativeInsets.bottom * scale
    )

    val fullHeight = textHeight + (paddingRect.top + paddingRect.bottom)

    return SizeValue(
        scale,
        fullHeight
    )
  }
}
