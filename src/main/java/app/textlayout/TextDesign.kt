package app.textlayout

import android.graphics.Paint
import android.graphics.Rect
import android.os.Parcel
import app.property.PropertyRegistry
import app.property.RandomItem
import geometry.FloatRect
import ly.img.android.pesdk.backend.decoder.ImageSource
import resources.R

/**
 * A text layout whose rows are blocks of words, aligned as [alignmentChoice] draws, or written on
 * the speech bubbles of a [FontSet].
 */
abstract class TextDesign : TextLayout {

    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

    constructor(parcel: Parcel) : super(parcel)

    /** Whether the text is cut out of the design's shapes. */
    open val isMasked: Boolean
        get() = false

    protected val alignmentChoice = PropertyRegistry.register(RandomItem { Paint.Align.values().asList() }, listeners)

    /**
     * A speech bubble: its image, the insets of the text in it relative to the row's width, the
     * image's stretchable middle, the margin around the text relative to the width, and whether it
     * may be mirrored.
     */
    enum class FontSet(private val imageRes: Int, private val insets: FloatArray, private val margin: Float, private val flippable: Boolean) {
        Face(R.drawable.imgly_speech_bubble_face, floatArrayOf(0.08f, 0.06f, 0.08f, 0.12f), 0.02f, true),
        Hell(R.drawable.imgly_speech_bubble_hell, floatArrayOf(0.1f, 0.08f, 0.1f, 0.14f), 0.03f, true),
        Geld(R.drawable.imgly_speech_bubble_geld, floatArrayOf(0.12f, 0.1f, 0.12f, 0.1f), 0.02f, false),
        Irrtum(R.drawable.imgly_speech_bubble_irrtum, floatArrayOf(0.1f, 0.06f, 0.1f, 0.16f), 0.02f, true),
        Klavier(R.drawable.imgly_speech_bubble_klavier, floatArrayOf(0.14f, 0.12f, 0.14f, 0.12f), 0.03f, false);

        fun image(): ImageSource = ImageSource.create(imageRes)

        /** The insets for a row [width] wide, for the caller to recycle. */
        fun insets(width: Float): FloatRect = FloatRect.obtain(insets[0], insets[1], insets[2], insets[3]).scaleSize(width)

        fun stretchArea() = Rect(4, 4, 12, 12)

        fun relativeMargin() = margin

        fun isFlippable() = flippable
    }
}
