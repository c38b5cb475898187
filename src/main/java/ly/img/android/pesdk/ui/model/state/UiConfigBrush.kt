/*
 * Holds the brush tool's UI settings: the selectable colors, the hardness and size limits, and the
 * option and quick-option item lists, each stored through a ValueProperty delegate. brushColor
 * resolves the brush color lazily, from an explicit value or the first real color in the list, and
 * then remembers it in defaultBrushColor. withDefaultBrushColor sets that value up front and
 * returns the instance for chaining. The CREATOR rebuilds instances from a parcel through the same
 * constructor.
 */
package ly.img.android.pesdk.ui.model.state

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import app.model.ColorValue
import ly.img.android.pesdk.R
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.utils.ItemList
import items.IconOption
import items.OptionEntity
import items.ToggleItem
import options.ColorNoneOption
import options.ColorOption
import options.DividerItem
import options.ImageOption
import options.NoneImageItem
import options.SpacerItem

open class UiConfigBrush @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * Starts with a none entry and then fifteen named colors. brushColor skips the none entry when
     * it picks a fallback.
     */
    private var colorListValue: ItemList<ColorOption> by ValueProperty(
        ItemList<ColorOption>().apply {
            add(ColorNoneOption(R.id.color_none))
            add(ColorOption(R.id.color_white, ColorValue(0xFFFFFFFF.toInt())))
            add(ColorOption(R.id.color_gray, ColorValue(0xFF7D7D7D.toInt())))
            add(ColorOption(R.id.color_black, ColorValue(0xFF000000.toInt())))
            add(ColorOption(R.id.color_light_blue, ColorValue(0xFF66CCFF.toInt())))
            add(ColorOption(R.id.color_blue, ColorValue(0xFF6686FF.toInt())))
            add(ColorOption(R.id.color_purple, ColorValue(0xFF8666FF.toInt())))
            add(ColorOption(R.id.color_violet, ColorValue(0xFFBD67E3.toInt())))
            add(ColorOption(R.id.color_pink, ColorValue(0xFFFF65CB.toInt())))
            add(ColorOption(R.id.color_red, ColorValue(0xFFE75050.toInt())))
            add(ColorOption(R.id.color_orange, ColorValue(0xFFF28855.toInt())))
            add(ColorOption(R.id.color_gold, ColorValue(0xFFFECC66.toInt())))
            add(ColorOption(R.id.color_yellow, ColorValue(0xFFFFF763.toInt())))
            add(ColorOption(R.id.color_lime, ColorValue(0xFFCBFF65.toInt())))
            add(ColorOption(R.id.color_green, ColorValue(0xFF9CEF96.toInt())))
            add(ColorOption(R.id.color_aqua, ColorValue(0xFF54FFEA.toInt())))
        },
        ItemList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null, null, null, null, null
    )
    /**
     * Stays null until withDefaultBrushColor sets it, or until a brushColor read finds a usable
     * color and caches it.
     */
    private var defaultBrushColor: Int? by ValueProperty<Int?>(
        null, Int::class.javaObjectType, RevertStrategy.PRIMITIVE,
        true, arrayOf<String>(), null, null, null, null, null
    )

    val colorList: ArrayList<ColorOption>
        get() = colorListValue

    val brushColor: Int
        get() {
            // Once a value is cached, later changes to the list no longer affect the result.
            if (defaultBrushColor == null) {
                // An empty list is an error, but a list holding only none entries is not: that
                // case returns white.
                if (colorListValue.size <= 0) {
                    throw RuntimeException("The UiConfigBrush.colorList is empty, please provide at minimum one item or set UiConfigBrush.setDefaultBrushColor(String id)")
                }
                val firstOption = colorListValue.firstOrNull {
                    it !is ColorNoneOption
                } ?: return Color.WHITE

                // With the default list this is the color_white entry, and its safeColor becomes
                // the cached brush color.
                val colorValue =
                    firstOption.colorValue?.safeColor ?: return Color.WHITE

                defaultBrushColor = colorValue
                return colorValue
            }
            return defaultBrushColor!!
        }


    /**
     * Hardness limits default to 0.01 up to 1, and size limits to 0 up to 0.125. All four are set
     * independently of each other.
     */
    var maximumHardness: Float by ValueProperty(
        1f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE,
        true, arrayOf<String>(), null, null, null, null, null
    )

    var minimumHardness: Float by ValueProperty(
        0.01f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE,
        true, arrayOf<String>(), null, null, null, null, null
    )

    var maximumSize: Float by ValueProperty(
        0.125f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE,
        true, arrayOf<String>(), null, null, null, null, null
    )

    var minimumSize: Float by ValueProperty(
        0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE,
        true, arrayOf<String>(), null, null, null, null, null
    )

    /**
     * The entries in order are a delete image option, a spacer, the to-front toggle between two
     * dividers, and then two icon options.
     */
    private val quickOptionListValue: ItemList<OptionEntity> by ValueProperty(
        ItemList<OptionEntity>().apply {
            add(ImageOption(7, R.id.option_delete, ImageSource.create(R.drawable.imgly_icon_delete)))
            add(SpacerItem(48))
            add(DividerItem(1))
            add(ToggleItem(6, R.id.option_to_front, ImageSource.create(R.drawable.imgly_icon_to_front)))
            add(DividerItem(1))
            add(IconOption(3, R.drawable.quick_action_first, false))
            add(IconOption(2, R.drawable.quick_action_second, false))
        },
        ItemList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null, null, null, null, null
    )

    /**
     * Holds a none item first, then two brush image options. This list is reachable only through
     * getOptionList.
     */
    private val optionListValue: ItemList<ImageOption> by ValueProperty(
        ItemList<ImageOption>().apply {
            add(NoneImageItem(4, 0))
            add(ImageOption(1, R.id.brush_option_first, ImageSource.create(R.drawable.brush_option_first)))
            add(ImageOption(5, R.id.brush_option_second, ImageSource.create(R.drawable.brush_option_second)))
        },
        ItemList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null, null, null, null, null
    )

    override fun clone(): Any = super.clone()


    /**
     * Replaces any cached value, so brushColor returns this color whatever colorList holds.
     */
    fun withDefaultBrushColor(color: Int): UiConfigBrush {
        defaultBrushColor = color
        return this
    }


    fun getOptionList(): ItemList<ImageOption> = optionListValue

    fun getQuickOptionList(): ItemList<OptionEntity> = quickOptionListValue


    /**
     * Lets Android recreate instances from a parcel. newArray returns an array of the requested
     * size filled with nulls.
     */
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UiConfigBrush> {
            override fun createFromParcel(source: Parcel) =
                UiConfigBrush(source)

            override fun newArray(size: Int) = Array<UiConfigBrush?>(size) { null }
        }
    }
}
