/*
 * Every list and default here is a ValueProperty-delegated setting whose starting value is built
 * in its own initializer. The two colour lists each take a fresh list from colorList(), and the
 * background list puts a transparent "none" entry in front. defaultFont reads the head of
 * fontList, which starts from defaultFontItems(), the companion's mapping of DEFAULT_FONTS. The
 * public constructor serves new instances; CREATOR reaches the protected parcel constructor.
 */
package ly.img.android.pesdk.ui.model.state

import android.graphics.Color
import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable
import app.model.ColorValue
import app.model.FontAsset
import items.AlignItem
import items.ColorItem
import items.FontItem
import items.OptionEntity
import items.SpaceItem
import items.ToggleItem
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.utils.DataSourceArrayList
import resources.R

/**
 * What the text tools offer: the options of a text layer (their types are the actions of
 * TextOptionToolPanel), its quick options, the fonts, the text and background colours and the
 * defaults of a new text.
 */
open class UiConfigText : ImglySettings {

    /**
     * Used for a new instance; both constructors lead to ImglySettings.
     */
    constructor() : super()

    protected constructor(parcel: Parcel) : super(parcel)

    val optionList: DataSourceArrayList<OptionEntity> by ValueProperty(
        DataSourceArrayList<OptionEntity>().apply {
            // The first argument numbers the options 1 to 5. The two colour items start at the
            // same colours as defaultTextColor (white) and defaultBackgroundColor (transparent).
            // Edit and font carry a null icon.
            add(ToggleItem(1, R.string.pesdk_text_button_edit, null))
            add(ToggleItem(2, R.string.pesdk_text_button_font, null))
            add(ColorItem(3, R.string.pesdk_text_button_color, Color.WHITE))
            add(ColorItem(4, R.string.pesdk_text_button_backgroundColor, Color.TRANSPARENT))
            add(AlignItem(5, Paint.Align.CENTER))
        },
        DataSourceArrayList::class.java, RevertStrategy.NONE, true, arrayOf(), null, null, null, null, null
    )

    val quickOptionList: DataSourceArrayList<OptionEntity> by ValueProperty(
        DataSourceArrayList<OptionEntity>().apply {
            // The list is handed to SpaceItem.insertSpaces with two groups: add and delete
            // (numbers 0 and 8), then undo and redo (11 and 12), which are the only ones given
            // icons.
            SpaceItem.insertSpaces(
                list = this,
                groups = listOf(
                    listOf(ToggleItem(0, R.string.pesdk_text_button_add, null), ToggleItem(8, R.string.pesdk_text_button_delete, null)),
                    listOf(
                        ToggleItem(11, R.string.pesdk_text_button_undo, ImageSource.create(R.drawable.imgly_icon_undo)),
                        ToggleItem(12, R.string.pesdk_text_button_redo, ImageSource.create(R.drawable.imgly_icon_redo))
                    )
                )
            )
        },
        DataSourceArrayList::class.java, RevertStrategy.NONE, true, arrayOf(), null, null, null, null, null
    )

    /**
     * Starts with the twelve shipped fonts in DEFAULT_FONTS order, so Open Sans comes first and
     * becomes defaultFont. If this list is emptied, first() in defaultFont throws
     * NoSuchElementException.
     */
    val fontList: DataSourceArrayList<FontItem> by ValueProperty(
        DataSourceArrayList<FontItem>(defaultFontItems()),
        DataSourceArrayList::class.java, RevertStrategy.NONE, true, arrayOf(), null, null, null, null, null
    )

    /**
     * Nine colours from colorList(), with white at index 0.
     */
    val textColorList: DataSourceArrayList<ColorItem> by ValueProperty(
        colorList(), DataSourceArrayList::class.java, RevertStrategy.NONE, true, arrayOf(), null, null, null, null, null
    )

    /**
     * Because colorList() returns a new list on every call, inserting at index 0 here leaves
     * textColorList untouched. This list ends up with ten entries: the transparent "none" item at
     * 0, then white at 1.
     */
    val backgroundColorList: DataSourceArrayList<ColorItem> by ValueProperty(
        colorList().apply { add(0, ColorItem(R.string.pesdk_text_color_none, ColorValue(Color.TRANSPARENT))) },
        DataSourceArrayList::class.java, RevertStrategy.NONE, true, arrayOf(), null, null, null, null, null
    )

    /**
     * Int::class.javaObjectType passes java.lang.Integer, the boxed class, as the value's type.
     */
    var defaultTextColor: Int by ValueProperty(
        Color.WHITE, Int::class.javaObjectType, RevertStrategy.NONE, true, arrayOf(), null, null, null, null, null
    )

    var defaultBackgroundColor: Int by ValueProperty(
        Color.TRANSPARENT, Int::class.javaObjectType, RevertStrategy.NONE, true, arrayOf(), null, null, null, null, null
    )

    var defaultAlignment: Paint.Align by ValueProperty(
        Paint.Align.LEFT, Paint.Align::class.java, RevertStrategy.NONE, true, arrayOf(), null, null, null, null, null
    )

    var defaultText: String by ValueProperty(
        "", String::class.java, RevertStrategy.NONE, true, arrayOf(), null, null, null, null, null
    )

    /** The font of a new text: the first of [fontList]. */
    val defaultFont: FontAsset
        get() = fontList.first().font

    /**
     * A new list is built on each call, so the two colour settings never share one instance.
     * Literals such as 0xFF7D7D7D exceed Int range and are Long in Kotlin, which is why each is
     * converted with toInt().
     */
    private fun colorList() = DataSourceArrayList<ColorItem>().apply {
        add(ColorItem(R.string.pesdk_text_color_white, ColorValue(Color.WHITE)))
        add(ColorItem(R.string.pesdk_text_color_black, ColorValue(Color.BLACK)))
        add(ColorItem(R.string.pesdk_text_color_gray, ColorValue(0xFF7D7D7D.toInt())))
        add(ColorItem(R.string.pesdk_text_color_red, ColorValue(0xFFE75050.toInt())))
        add(ColorItem(R.string.pesdk_text_color_orange, ColorValue(0xFFF28855.toInt())))
        add(ColorItem(R.string.pesdk_text_color_yellow, ColorValue(0xFFFECC66.toInt())))
        add(ColorItem(R.string.pesdk_text_color_green, ColorValue(0xFF9CEF96.toInt())))
        add(ColorItem(R.string.pesdk_text_color_blue, ColorValue(0xFF6686FF.toInt())))
        add(ColorItem(R.string.pesdk_text_color_purple, ColorValue(0xFF8666FF.toInt())))
    }

    companion object {
        /** Whether the text tool takes emoji (set by the configuration's text.allowEmojis). */
        @JvmStatic
        var allowEmojis = false

        /** The items of [DEFAULT_FONTS]. */
        @JvmStatic
        fun defaultFontItems() = DEFAULT_FONTS.map { FontItem(FontAsset(it.first, it.second)) }

        /** The fonts that the editor ships (assets/fonts/<id>.ttf), with their names. */
        @JvmField
        val DEFAULT_FONTS = listOf(
            "imgly_font_open_sans_bold" to "Open Sans",
            "imgly_font_nunito_bold" to "Nunito",
            "imgly_font_abril_fatface_regular" to "Abril Fatface",
            "imgly_font_campton_bold" to "Campton",
            "imgly_font_montserrat_light" to "Montserrat",
            "imgly_font_permanent_marker" to "Permanent Marker",
            "imgly_font_rasa_500" to "Rasa",
            "imgly_font_roboto_black" to "Roboto Black",
            "imgly_font_roboto_black_italic" to "Roboto Black Italic",
            "imgly_font_roboto_light" to "Roboto Light",
            "imgly_font_roboto_light_italic" to "Roboto Light Italic",
            "imgly_font_wolesbro" to "Wolesbro"
        )

        /**
         * The CREATOR sits in the companion, so it can call the protected parcel constructor.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<UiConfigText> {
            // Rebuilds a UiConfigText from the parcel through that protected constructor.
            override fun createFromParcel(source: Parcel) = UiConfigText(source)
            override fun newArray(size: Int) = arrayOfNulls<UiConfigText>(size)
        }
    }
}
