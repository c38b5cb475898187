/*
 * Lays out words as three text pieces: a stacked pair of lines and a single piece beside them,
 * separated by a gap of 2% of the frame width. createLines takes three lines from the words,
 * measures them at a fixed size, gets proportions from Geometry, scales the pair to match the side
 * piece, builds one frame per piece and resets the frame's bottom. Orientation decides which side
 * the pair sits on.
 */
package app.textlayout2

import geometry.FloatRect
import app.line.Line
import app.lineattributes.LineAttributes
import app.text.Words
import text.design.Geometry
import text.design.TextDesignElement
import text.words.TextMeasurer

class StackedTextLayout(words: Words,
                        width: Float,
                        attributes: LineAttributes,
                        orientation: Orientation) :
        Line(words, width, attributes) {

    private var orientation: Orientation
    override fun createLines(): List<TextDesignElement> {
        // With no words the result is an empty list and the frame is not touched.
        if (words().size <= 0) {
            return ArrayList()
        }
        val stringsToRender: Array<String>
        val wholeTexts: List<String> = words().toLines(3)
        stringsToRender = when (orientation) {
            Orientation.left -> arrayOf(wholeTexts[0], wholeTexts[1], wholeTexts[2])
            // For right, the first line becomes the single side piece and the other two form the
            // stacked pair.
            Orientation.right -> arrayOf(wholeTexts[1], wholeTexts[2], wholeTexts[0])
        }
        // Measurements use this fixed reference size; the pair is then given 1000 minus 5%, that
        // is 950.
        val px = 1000f
        val measurer = TextMeasurer(attributes().font())
        val textBounds = Array<FloatRect>(stringsToRender.size) {
            i ->
            measurer.measure(stringsToRender[i], px)
        }
        val distributionTopLeft = Geometry.computeOffsetsTopLeft(px - px * SECOND_LINE_RATIO, textBounds[0].width(),
                textBounds[0].height(),
                textBounds[1].width(),
                textBounds[1].height())
        // For a frame 500 wide the gap is 10, so 490 is passed along with the pair's first width
        // and the reference size.
        val distributionBottomRight = Geometry.computeOffsetsBottomRight(frame().width() - frame().width() * GAP_RATIO, distributionTopLeft[0], px,
                textBounds[2].width(),
                textBounds[2].height())
        // make top and bottom text the same size
        val scale = distributionBottomRight[0] / distributionTopLeft[0]
        // Multiplying every entry by the scale makes the pair's first width equal
        // distributionBottomRight[0]; with 400 against 600 the scale is 1.5 and all four values
        // grow by half.
        for (i in 0..distributionTopLeft.size - 1) {
            distributionTopLeft[i] = distributionTopLeft[i] * scale
        }
        val startRightX: Float
        val startLeftX: Float

        when (orientation) {
            Orientation.left -> {
                startLeftX = 0f
                startRightX = startLeftX + distributionBottomRight[0] + frame().width() * GAP_RATIO
            }
            Orientation.right -> {
                startRightX = 0f
                // Here the pair starts after the side piece's width plus the gap, so the side
                // piece sits at the left.
                startLeftX = startRightX + distributionBottomRight[2] + frame().width() * GAP_RATIO
            }
            else -> {
                throw NoWhenBranchMatchedException()
            }

        }
        val frames: Array<FloatRect> = arrayOf(
                FloatRect.obtain().apply {
                    left = startLeftX
                    top = 0f
                    right = left + distributionTopLeft[0]
                    bottom = top + distributionTopLeft[1]
                },
                FloatRect.obtain().apply {
                    left = startLeftX
                    // Offset the second line a bit down
                    top = distributionTopLeft[1] + distributionBottomRight[1] * SECOND_LINE_RATIO
                    right = left + distributionTopLeft[2]
                    bottom = top + distributionTopLeft[3]
                },
                FloatRect.obtain().apply {
                    left = startRightX
                    top = 0f
                    right = left + distributionBottomRight[2]
                    bottom = top + distributionBottomRight[3]
                })
        // The frame's height becomes distributionBottomRight[1] plus 5% of it, leaving room for
        // the second line's downward offset.
        frame().bottom = frame().top + distributionBottomRight[1] + distributionBottomRight[1] * SECOND_LINE_RATIO
        val textElements = ArrayList<TextDesignElement>(3)
        for (i in 0..2) {
            textElements.add(
                    TextDesignElement(stringsToRender[i], frames[i],
                    attributes().font(), scaleToFit = true))
        }
        return textElements
    }

    init {
        this.orientation = orientation
    }

    enum class Orientation {
        right, left
    }

    companion object {

        @JvmField
        val SECOND_LINE_RATIO = 0.05f
        @JvmField
        val GAP_RATIO = 0.02f
    }
}
