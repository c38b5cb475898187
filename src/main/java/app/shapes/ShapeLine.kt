package app.shapes

import android.graphics.Canvas
import android.graphics.Paint
import app.line.Line
import app.text.Words
import text.design.TextDesignElement

/**
 * A row without text that draws bars across its [width] in the text's colour: one, or two one bar
 * apart, either of them dashed, as [type] says. A bar is [thickness] thousandths of the width high
 * and drawn [offset] of its height lower (a negative offset raises it).
 */
class ShapeLine(width: Float, private val thickness: Float, private val offset: Float, private val type: ShapeType) :
    Line(Words(), width, null) {

    enum class ShapeType {
        rect, doubleRect, doubleRectFirstPunctuated, doubleRectSecondPunctuated
    }

    private val barHeight: Float
        get() = frame().width() * thickness / 1000f

    /** Lays the row out: it is one bar high, or three for two bars. */
    fun measure() = prepare()

    override fun createLines(): List<TextDesignElement> {
        frame().bottom = frame().top + barHeight * if (type == ShapeType.rect) 1 else 3
        return emptyList()
    }

    override fun drawBackground(canvas: Canvas, paint: Paint) {
        val top = frame().top + offset * barHeight
        drawBar(canvas, paint, top, type == ShapeType.doubleRectFirstPunctuated)
        if (type != ShapeType.rect) drawBar(canvas, paint, top + 2 * barHeight, type == ShapeType.doubleRectSecondPunctuated)
    }

    /** A bar at [top]; a dashed one is dashes two bars long, one bar apart. */
    private fun drawBar(canvas: Canvas, paint: Paint, top: Float, dashed: Boolean) {
        val step = if (dashed) 3 * barHeight else frame().width()
        var left = frame().left
        while (step > 0f && left < frame().right) {
            canvas.drawRect(left, top, minOf(left + if (dashed) 2 * barHeight else step, frame().right), top + barHeight, paint)
            left += step
        }
    }
}
