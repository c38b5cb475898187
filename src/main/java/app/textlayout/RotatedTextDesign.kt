/*
 * Lays out upper-cased text as arc lines and frames the result with two decorative shape lines.
 * createLineLayouts lets TextLayout build the lines through createLine. It then inserts a randomly
 * chosen shape before the first line and another after the last. The shape choice comes from a
 * RandomItem registered with the shared listeners. Both constructors repeat the same spacing,
 * padding and property setup.
 */
package app.textlayout

import android.os.Parcel
import android.os.Parcelable
import app.lines.ArcLine
import app.line.Line
import app.property.PropertyRegistry
import app.property.RandomItem
import app.shapes.ShapeLine
import app.lineattributes.LineAttributes as TextAttributes
import app.text.Words

open class RotatedTextDesign : TextLayout {
    companion object {

        const val IDENTIFIER = "imgly_text_design_rotated"

        private val FONTS = listOf("imgly_font_campton_bold")

        @JvmField
        val CREATOR: Parcelable.Creator<RotatedTextDesign> =
            object : Parcelable.Creator<RotatedTextDesign> {
                override fun createFromParcel(parcel: Parcel) = RotatedTextDesign(parcel)
                override fun newArray(size: Int) = arrayOfNulls<RotatedTextDesign>(size)
            }
    }

    private var shapeTypes: RandomItem<ShapeLine.ShapeType>

    constructor (parcel: Parcel) : super(parcel) {
        // Both constructors set the same spacing and padding, so a change must be made in each.
        this.setLineSpacing(0.008333334f)
        val padding = this.padding
        padding.setBottom(0.1f)
        padding.setTop(0.0f)
        padding.setLeft(0.0f)
        padding.setRight(0.0f)
        this.shapeTypes = PropertyRegistry.register(RandomItem {
            listOf(
                ShapeLine.ShapeType.rect,
                ShapeLine.ShapeType.doubleRect,
                ShapeLine.ShapeType.doubleRectFirstPunctuated,
                ShapeLine.ShapeType.doubleRectSecondPunctuated
            )
        }, this.listeners)
    }

    constructor() : this(IDENTIFIER, FONTS)

    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts) {
        this.setLineSpacing(0.008333334f)
        val padding = this.padding
        padding.setBottom(0.1f)
        padding.setTop(0.0f)
        padding.setLeft(0.0f)
        padding.setRight(0.0f)
        this.shapeTypes = PropertyRegistry.register(RandomItem {
            listOf(
                ShapeLine.ShapeType.rect,
                ShapeLine.ShapeType.doubleRect,
                ShapeLine.ShapeType.doubleRectFirstPunctuated,
                ShapeLine.ShapeType.doubleRectSecondPunctuated
            )
        }, this.listeners)
    }

    /**
     * Text is upper-cased after the parent normalizes its whitespace.
     */
    override fun normalizeWhitespace(inputText: String): String {
        return super.normalizeWhitespace(inputText).uppercase()
    }

    override fun createLineLayouts(lines: ArrayList<Words>, progress: Float): MutableList<Line> {
        val layouts = super.createLineLayouts(lines, progress)

        // The two draws are independent, so the leading and trailing shapes may be the same type
        // or different.
        val interestingShapeType = this.shapeTypes.get()
        val oneMoreShapeType = this.shapeTypes.get()

        // Each shape receives the same progress as the text lines and is measured right after
        // construction, before it joins the list.
        val interestingPunctuationShape = ShapeLine(progress, 30.0f, -0.1f, interestingShapeType)
        interestingPunctuationShape.measure()
        val oneMorePunctuationShape = ShapeLine(progress, 30.0f, -0.1f, oneMoreShapeType)
        oneMorePunctuationShape.measure()

        // For three text lines the result holds five entries: a shape, the three arc lines, then
        // the second shape.
        layouts.add(0, interestingPunctuationShape)
        layouts.add(oneMorePunctuationShape)
        return layouts
    }

    override fun createLine(
        words: Words,
        index: Int,
        width: Float,
        attributes: TextAttributes
    ): Line {
        // Every text line becomes an ArcLine with letter spacing tightened to -0.1.
        val arcLayout: Line =
            ArcLine(words, width, attributes)
        arcLayout.setLetterSpacing(-0.1f)
        return arcLayout
    }
}
