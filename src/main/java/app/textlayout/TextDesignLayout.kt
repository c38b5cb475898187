/*
 * Builds text-design layouts whose lines are upper-cased and randomly laid out as stacked, plain
 * or banderole-backed lines. createLine picks a line style from maskRandom or layoutRandom.
 * createMaskedLine turns at most one request per layout call into an ImageTextLine and records
 * this in the shared masking flag, which layout clears before it hands over to the base pipeline.
 * The banderole list comes from the constructor or the parcel and feeds banderoleProvider, so it
 * must be assigned before any line is created. Parcelling appends the banderoles after the base
 * fields, in the same order the parcel constructor reads them.
 */
package app.textlayout

import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable
import app.imageline.ImageTextLine
import app.line.Line
import app.line.SimpleLine
import app.lineattributes.LineAttributes
import app.model.FontAsset
import app.particles.ParticleRenderer
import app.property.PropertyRegistry
import app.property.RandomInRange
import app.property.RandomItem
import app.text.Words
import app.textlayout2.StackedTextLayout
import app.util.AssetUtils
import text.design.TextDesignBanderole
import text.design.TextLayout as DesignTextLayout

open class TextDesignLayout : TextLayout {

    protected enum class MaskType {
        noMask, masked
    }

    companion object {
        const val DEFAULT_IDENTIFIER = "imgly_text_design_blocks"

        private val defaultFonts = listOf("imgly_font_campton_bold")
        private val defaultBanderoles = listOf(
                TextDesignBanderole.BANDEROLE_BLACK_BACKGROUND,
                TextDesignBanderole.BANDEROLE_SMALL)

        @JvmField
        val CREATOR = object : Parcelable.Creator<TextDesignLayout> {
            override fun createFromParcel(source: Parcel): TextDesignLayout {
                return TextDesignLayout(source)
            }

            override fun newArray(size: Int): Array<TextDesignLayout?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Assigned in every constructor; banderoleProvider reads it lazily through its lambda, which
     * would throw if it ran before the assignment.
     */
    protected lateinit var banderoles: List<TextDesignBanderole>
    /**
     * True once a banderole line has been made in the current layout call; layout resets it.
     */
    private var masking = false

    /**
     * Gives three outcomes, 0 to 2, and createLine treats only 0 as a request for a banderole.
     */
    private val maskRandom = PropertyRegistry.register(RandomInRange { 0..2 }, listeners)
    /**
     * Gives four outcomes, 0 to 3, one for each line style that createLine can pick for lines of
     * three or more words.
     */
    private val layoutRandom = PropertyRegistry.register(RandomInRange { 0..3 }, listeners)
    private val banderoleProvider = PropertyRegistry.register(RandomItem { banderoles }, listeners)
    private var backgroundOverride: ParticleRenderer? = null

    constructor() : this(DEFAULT_IDENTIFIER, defaultFonts, defaultBanderoles)

    constructor(identifier: String, fonts: List<String>,
                banderoles: List<TextDesignBanderole> = defaultBanderoles)
            : super(identifier, fonts) {
        padding.set(0f, 0f, 0f, 0f)
        setLineSpacing(0.008333334f)
        this.banderoles = banderoles
    }

    constructor(parcel: Parcel) : super(parcel) {
        padding.set(0f, 0f, 0f, 0f)
        setLineSpacing(0.008333334f)
        // Read after the base fields, in the same order writeToParcel writes them; the !! fails if
        // the parcel holds no list at this position.
        this.banderoles = parcel.createTypedArrayList(TextDesignBanderole.CREATOR)!!
    }

    override fun normalizeWhitespace(inputText: String): String = super.normalizeWhitespace(inputText).uppercase()

    override fun createLine(words: Words, index: Int,
                            scaleFactor: Float, attributes: LineAttributes): Line {
        // Lines under three words choose only between a banderole and a plain line, while stacked
        // layouts are used only for longer lines. Example: two words with maskRandom 0 ask for a
        // banderole, and with 1 or 2 they get a SimpleLine.
        if (words.size < 3) {
            val maskType = when (maskRandom.get()) {
                0 -> MaskType.masked
                1, 2 -> MaskType.noMask
                else -> throw RuntimeException("Random out of range")
            }
            return createMaskedLine(words, maskType, scaleFactor, attributes)
        }

        return when (layoutRandom.get()) {
            0 -> StackedTextLayout(words, scaleFactor, attributes, StackedTextLayout.Orientation.left)
            1 -> StackedTextLayout(words, scaleFactor, attributes, StackedTextLayout.Orientation.right)
            // Even this choice falls back to SimpleLine once an earlier line in the same layout
            // call has received a banderole.
            2 -> createMaskedLine(words, MaskType.masked, scaleFactor, attributes)
            3 -> SimpleLine(words, scaleFactor, attributes)
            else -> throw RuntimeException("Random out of range")
        }
    }

    protected fun isMasked(): Boolean {
        return masking
    }

    // Only the first masked line of a layout gets a banderole, later ones fall back to plain lines.
    protected open fun createMaskedLine(words: Words,
                                      type: MaskType,
                                      scaleFactor: Float, attributes: LineAttributes): Line {
        // Every masked request after the first one in a layout call is downgraded here.
        val maskType = if (masking) MaskType.noMask else type
        return when (maskType) {
            MaskType.masked -> {
                masking = true
                val banderole = banderoleProvider.get()
                // The banderole's own font and centred alignment replace the attributes passed in,
                // so the line font chosen by the base class is ignored for banderole lines.
                val lineAttributes = LineAttributes(AssetUtils.getAsset(assetConfig, FontAsset::class,
                        banderole.fontId),
                        align = Paint.Align.CENTER)
                return ImageTextLine(words, scaleFactor,
                        lineAttributes,
                        banderole.image,
                        banderole.scaledRelativeInsets(scaleFactor),
                        null, -1)
            }
            MaskType.noMask -> SimpleLine(words, scaleFactor, attributes)
        }
    }

    override fun layout(text: String, scaleFactor: Float): DesignTextLayout {
        // Cleared before the base pipeline runs createLine, so each layout call may produce one
        // banderole again.
        masking = false

        return super.layout(text, scaleFactor)
    }

    override val background: ParticleRenderer?
        get() = backgroundOverride

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeTypedList(banderoles)
    }
}
