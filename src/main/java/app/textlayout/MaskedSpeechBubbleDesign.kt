/*
 * Builds each text line as a wrapped block drawn over a font set's background image. createLine
 * asks getFontSets for candidates and lets the registered pseudo-random selector pick one. It then
 * takes the image, insets, stretch area, margin and flip flag from that set. Subclasses change the
 * candidates by overriding getFontSets and the alignment by overriding alignment. Both random
 * properties are registered with the shared listeners.
 */
package app.textlayout

import android.graphics.Paint
import android.graphics.Rect
import android.os.Parcel
import android.os.Parcelable
import app.blocks.WrappedBlock
import app.blocks.WrappedBlockImpl
import app.line.Line
import app.property.PropertyRegistry
import app.property.PseudoRandom
import app.random.RandomFlag
import app.lineattributes.LineAttributes as TextAttributes
import app.text.Words
import geometry.FloatRect
import ly.img.android.pesdk.backend.decoder.ImageSource

open class MaskedSpeechBubbleDesign : TextDesign {

    /**
     * This flag is read through isAutoWrap, which advances it on every access, so two reads can
     * differ.
     */
    private val autoWrapFlag = PropertyRegistry.register(RandomFlag(), this.listeners)

    private val selector = PropertyRegistry.register(PseudoRandom(), this.listeners)

    open val alignment: Paint.Align
        get() = Paint.Align.LEFT

    open val isAutoWrap: Boolean
        get() = this.autoWrapFlag.next()

    override val isMasked: Boolean
        get() = false

    constructor (parcel: Parcel) : super(parcel) {
    }

    constructor () : this(IDENTIFIER, FONTS)

    constructor (identifier: String, fonts: List<String>) : super(identifier, fonts) {
    }

    open fun getFontSets(words: Words): List<TextDesign.FontSet> {
        return MaskedSpeechBubbleDesign.FONT_SETS
    }

    override fun createLine(
        words: Words,
        index: Int,
        width: Float,
        attributes: TextAttributes
    ): Line {
        // getFontSets is called again for every line, so an override can vary the candidates per
        // line; the selector then picks one element from that list.
        val fontSet = this.selector.nextElement(this.getFontSets(words))
        attributes.setAlignment(this.alignment)
        attributes.setLineHeight(0.9f)
        val source: ImageSource = fontSet.image()
        val insets: FloatRect = fontSet.insets(width)
        val rect: Rect = fontSet.stretchArea()
        // The margin scales with the line width: a relative margin of 0.05 on a width of 200 gives
        // 10.
        val margin: Float = fontSet.relativeMargin() * width
        val flippable: Boolean = fontSet.isFlippable()
        val block: WrappedBlock = WrappedBlockImpl(words, width, attributes, source, insets, rect, -1,
            flippable = flippable, scale = 1.0f, margin = margin, drawBackground = true)
        // Each line gets its own auto-wrap draw.
        block.setAutoWrap(this.isAutoWrap)
        return block
    }

    companion object {

        const val IDENTIFIER = "imgly_text_design_masked_speech_bubble"

        private val FONTS = listOf("imgly_font_roboto_black", "imgly_font_roboto_light", "imgly_font_roboto_black_italic", "imgly_font_roboto_light_italic")

        private val FONT_SETS = listOf(TextDesign.FontSet.Face, TextDesign.FontSet.Hell)

        @JvmField
        val CREATOR: Parcelable.Creator<MaskedSpeechBubbleDesign> = object : Parcelable.Creator<MaskedSpeechBubbleDesign> {
            override fun createFromParcel(source: Parcel): MaskedSpeechBubbleDesign {
                return MaskedSpeechBubbleDesign(source)
            }

            override fun newArray(size: Int): Array<MaskedSpeechBubbleDesign?> {
                return arrayOfNulls(size)
            }
        }
    }

}
