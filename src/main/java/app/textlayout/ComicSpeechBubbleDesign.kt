/*
 * Supplies a comic variant of the masked speech bubble design. It reuses
 * MaskedSpeechBubbleDesign's line building with its own identifier and single font. It only
 * changes which font sets the parent's random selector may pick from, based on the length of the
 * text.
 */
package app.textlayout

import android.os.Parcel
import android.os.Parcelable
import app.text.Words

open class ComicSpeechBubbleDesign : MaskedSpeechBubbleDesign {

    constructor (parcel: Parcel) : super(parcel) {
    }

    constructor () : this(IDENTIFIER, FONTS)

    constructor (identifier: String, fonts: List<String>) : super(identifier, fonts) {
    }

    /**
     * Text shorter than 15 characters draws from three sets, including Klavier. For example, a
     * length of 14 gives three choices, while a length of 15 or more leaves only Geld and Irrtum.
     */
    override fun getFontSets(words: Words): List<TextDesign.FontSet> {
        return if (words.textLength() < 15) ComicSpeechBubbleDesign.FONT_SETS else ComicSpeechBubbleDesign.SHORT_FONT_SETS
    }

    companion object {

        const val IDENTIFIER = "imgly_text_design_masked_speech_bubble_comic"

        private val FONTS = listOf("imgly_font_permanent_marker")

        private val SHORT_FONT_SETS = listOf(TextDesign.FontSet.Geld, TextDesign.FontSet.Irrtum)

        private val FONT_SETS = listOf(TextDesign.FontSet.Geld, TextDesign.FontSet.Irrtum, TextDesign.FontSet.Klavier)

        @JvmField
        val CREATOR: Parcelable.Creator<ComicSpeechBubbleDesign> = object : Parcelable.Creator<ComicSpeechBubbleDesign> {
            override fun createFromParcel(source: Parcel): ComicSpeechBubbleDesign {
                return ComicSpeechBubbleDesign(source)
            }

            override fun newArray(size: Int): Array<ComicSpeechBubbleDesign?> {
                return arrayOfNulls(size)
            }
        }
    }

}
