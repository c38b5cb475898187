package app.line

import app.lineattributes.LineAttributes
import app.text.Words
import geometry.FloatRect
import text.design.TextDesignElement
import text.words.TextMeasurer

/**
 * A row that writes its words on one line across its whole width, as high as the text is at that
 * width.
 */
open class SimpleLine(words: Words, width: Float, attributes: LineAttributes) : Line(words, width, attributes) {

    override fun createLines(): List<TextDesignElement> {
        val text = words().toString()
        val bounds = TextMeasurer(attributes().font()).measure(text, REFERENCE_SIZE)
        val width = frame().width()
        val height = if (bounds.width() > 0) width * bounds.height() / bounds.width() else 0f
        bounds.recycle()
        frame().bottom = frame().top + height
        return listOf(TextDesignElement(text, FloatRect.obtain(0f, 0f, width, height), attributes().font(), scaleToFit = true))
    }

    companion object {
        /** The font size that texts are measured at, for their proportions. */
        const val REFERENCE_SIZE = 1000f
    }
}
