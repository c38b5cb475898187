/*
 * Lays out upper-cased text as plain wrapped blocks with no background image. Each line takes its
 * alignment from the inherited alignmentChoice property.
 */
package app.textlayout

import android.os.Parcel
import android.os.Parcelable
import app.blocks.WrappedBlockImpl
import app.line.Line
import app.lineattributes.LineAttributes as TextAttributes
import app.text.Words
import geometry.FloatRect

open class MultilineTextDesign : TextDesign {
    companion object {
        const val IDENTIFIER = "imgly_text_design_multiline"

        private val FONTS: List<String> = listOf("imgly_font_abril_fatface_regular")

        @JvmField
        public val CREATOR: Parcelable.Creator<MultilineTextDesign> =
            object : Parcelable.Creator<MultilineTextDesign> {
                override fun createFromParcel(parcel: Parcel) = MultilineTextDesign(parcel)

                override fun newArray(size: Int) = arrayOfNulls<MultilineTextDesign>(size)
            }
    }
    constructor() : this(IDENTIFIER, FONTS)

    constructor(parcel: Parcel) : super(parcel)

    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts) {}

    override val isMasked: Boolean
        get() = false

    /**
     * Upper-casing runs after the parent's whitespace normalization, so it works on the already
     * normalized text.
     */
    override fun normalizeWhitespace(inputText: String): String {
        return super.normalizeWhitespace(inputText).uppercase()
    }

    override fun createLine(
        words: Words, index: Int, width: Float,
        attributes: TextAttributes
    ): Line {
        // Each line draws its own alignment, so consecutive lines can be aligned differently.
        attributes.setAlignment(this.alignmentChoice.next())
        // A null image source and empty insets mean no bubble art; the block is flippable but has
        // zero rotation.
        val block = WrappedBlockImpl(words, width, attributes, null, FloatRect.obtainEmpty(),
            color = -1, rotation = 0.0f, flippable = true)
        // Justification and auto-wrap are both switched off on every block.
        block.setJustified(false)
        block.setAutoWrap(false)
        return block
    }
}
