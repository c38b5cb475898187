/*
 * Holds three ValueProperty-delegated lists: six designs, five colours and a single quick option.
 * resolveDefaultLayoutId and resolveDefaultTextColor read the first item of designList and
 * colorList, so the order of each list decides the defaults. Each list must also keep at least one
 * entry, or first() throws NoSuchElementException. CREATOR rebuilds an instance through the
 * protected parcel constructor.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import app.model.ColorValue
import app.textlayout.ComicSpeechBubbleDesign
import app.textlayout.MaskedSpeechBubbleDesign
import app.textlayout.MultilineTextDesign
import app.textlayout.ParticlesTextDesign
import app.textlayout.RotatedTextDesign
import app.textlayout.TextDesignLayout
import items.ColorItem
import items.OptionEntity
import items.TextDesignItem
import items.ToggleItem
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.utils.DataSourceArrayList
import resources.R

/**
 * What the text design tool offers: the designs, the colours and the quick options (invert).
 */
open class UiConfigTextDesign : ImglySettings {

    /**
     * Used for a new instance with the default lists.
     */
    constructor() : super()

    protected constructor(parcel: Parcel) : super(parcel)

    /**
     * The blocks design (TextDesignLayout) comes first, so its id is what resolveDefaultLayoutId
     * returns.
     */
    val designList: DataSourceArrayList<TextDesignItem> by ValueProperty(
        DataSourceArrayList<TextDesignItem>().apply {
            // Each item pairs a name resource with its own new layout instance.
            add(TextDesignItem(R.string.pesdk_textDesign_name_blocks, TextDesignLayout()))
            add(TextDesignItem(R.string.pesdk_textDesign_name_rotated, RotatedTextDesign()))
            add(TextDesignItem(R.string.pesdk_textDesign_name_multiline, MultilineTextDesign()))
            add(TextDesignItem(R.string.pesdk_textDesign_name_speech_bubble, MaskedSpeechBubbleDesign()))
            add(TextDesignItem(R.string.pesdk_textDesign_name_comic, ComicSpeechBubbleDesign()))
            add(TextDesignItem(R.string.pesdk_textDesign_name_particles, ParticlesTextDesign()))
        },
        DataSourceArrayList::class.java, RevertStrategy.NONE, true, arrayOf(), null, null, null, null, null
    )

    /**
     * White is first, so resolveDefaultTextColor returns it.
     */
    val colorList: DataSourceArrayList<ColorItem> by ValueProperty(
        DataSourceArrayList<ColorItem>().apply {
            // These hex literals exceed Int range and are Long in Kotlin, so each needs toInt().
            add(ColorItem(R.string.pesdk_text_color_white, ColorValue(0xFFFFFFFF.toInt())))
            add(ColorItem(R.string.pesdk_text_color_black, ColorValue(0xFF000000.toInt())))
            add(ColorItem(R.string.pesdk_text_color_red, ColorValue(0xFFE75050.toInt())))
            add(ColorItem(R.string.pesdk_text_color_yellow, ColorValue(0xFFFECC66.toInt())))
            add(ColorItem(R.string.pesdk_text_color_blue, ColorValue(0xFF6686FF.toInt())))
        },
        DataSourceArrayList::class.java, RevertStrategy.NONE, true, arrayOf(), null, null, null, null, null
    )

    /**
     * The only quick option has INVERT (0) as its type.
     */
    val quickOptionList: DataSourceArrayList<OptionEntity> by ValueProperty(
        DataSourceArrayList<OptionEntity>().apply { add(ToggleItem(INVERT, R.string.pesdk_textDesign_button_invert, null)) },
        DataSourceArrayList::class.java, RevertStrategy.NONE, true, arrayOf(), null, null, null, null, null
    )

    /** The id of the first design. */
    fun resolveDefaultLayoutId(): String = designList.first().id

    /** The first colour. */
    fun resolveDefaultTextColor(): Int = colorList.first().color

    companion object {
        /** The type of the quick option that inverts the text. */
        const val INVERT = 0

        /**
         * Because it sits in the companion, the CREATOR can reach the protected parcel
         * constructor.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<UiConfigTextDesign> {
            override fun createFromParcel(source: Parcel) = UiConfigTextDesign(source)
            override fun newArray(size: Int) = arrayOfNulls<UiConfigTextDesign>(size)
        }
    }
}
