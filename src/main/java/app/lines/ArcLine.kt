package app.lines

import app.line.Line
import app.lineattributes.LineAttributes
import app.text.Words
import geometry.FloatRect
import text.design.TextDesignElement
import text.words.TextMeasurer
import kotlin.math.cos
import kotlin.math.sin

/**
 * A row that writes its words along an arc that rises to the row's middle, each word turned with
 * the arc; the text runs the row's [width] along the arc, its letters spaced by the letter spacing.
 */
class ArcLine(words: Words, width: Float, attributes: LineAttributes) : Line(words, width, attributes) {

    override fun createLines(): List<TextDesignElement> {
        val measurer = TextMeasurer(attributes().font())
        val space = measurer.measure(" ", SIZE)
        val textHeight = space.height()
        val gap = space.width() + letterSpacing * textHeight
        space.recycle()
        val wordWidths = words().map {
            val bounds = measurer.measure(it, SIZE)
            (bounds.width() + letterSpacing * textHeight * (it.length - 1)).coerceAtLeast(0f).also { bounds.recycle() }
        }
        val width = frame().width()
        val scale = width / (wordWidths.sum() + gap * (wordWidths.size - 1)).coerceAtLeast(1f)
        val height = textHeight * scale
        val radius = width / ARC
        var along = 0f
        val elements = words().mapIndexed { i, word ->
            val wordWidth = wordWidths[i] * scale
            val angle = ((along + wordWidth / 2) / width - 0.5f) * ARC
            along += wordWidth + gap * scale
            val x = width / 2 + radius * sin(angle)
            val top = radius * (1 - cos(angle))
            TextDesignElement(word, FloatRect.obtain(x - wordWidth / 2, top, x + wordWidth / 2, top + height),
                attributes().font(), scaleToFit = true, rotation = Math.toDegrees(angle.toDouble()).toFloat())
        }
        frame().bottom = frame().top + height + radius * (1 - cos(ARC / 2))
        return elements
    }

    companion object {
        /** The angle that the arc spans, in radians (30 degrees). */
        private const val ARC = (Math.PI / 6).toFloat()

        private const val SIZE = 1000f
    }
}
