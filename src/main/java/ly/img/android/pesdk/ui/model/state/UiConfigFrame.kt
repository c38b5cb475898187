/*
 * Holds the frame tool's UI settings: the selectable frames, the frame option tools and the quick
 * options. Each is stored through a ValueProperty delegate and exposed by a read-only property.
 * The frame list starts empty, and setFrameLists replaces its contents. The CREATOR rebuilds
 * instances from a parcel.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import frame.R
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.FrameOptionToolPanel
import ly.img.android.pesdk.ui.panels.item.FrameItem
import ly.img.android.pesdk.utils.ItemList
import options.DividerItem
import options.FrameListItem
import options.FrameOption
import items.OptionEntity
import items.ToggleItem
import ui.collection.IdentifiedList

open class UiConfigFrame @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {
    /**
     * The list is empty by default, so no frames appear until setFrameLists or direct edits add
     * them.
     */
    private val frameListValue: IdentifiedList<FrameListItem> by ValueProperty(
        IdentifiedList<FrameListItem>(),
        IdentifiedList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null, null, null, null, null
    )

    val frameList: IdentifiedList<FrameListItem>
        get() = frameListValue


    private var optionListValue: ItemList<OptionEntity> by ValueProperty(
        ItemList<OptionEntity>().apply {
            // Each option pairs a FrameOptionToolPanel constant with an id and an icon: replace,
            // width and opacity, in that order.
            add(FrameOption(FrameOptionToolPanel.REPLACE, R.id.frame_option_first, ImageSource.create(R.drawable.frame_option_first)))
            add(FrameOption(FrameOptionToolPanel.WIDTH, R.id.frame_option_second, ImageSource.create(R.drawable.frame_option_second)))
            add(FrameOption(FrameOptionToolPanel.OPACITY, R.id.frame_option_third, ImageSource.create(R.drawable.frame_option_third)))
        },
        ItemList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null, null, null, null, null
    )

    val optionList: ItemList<OptionEntity>
        get() = optionListValue

    private var quickOptionsListValue: ItemList<OptionEntity> by ValueProperty(
        ItemList<OptionEntity>().apply {
            // Holds only the to-front toggle, with a divider on each side.
            add(DividerItem(1))
            add(ToggleItem(FrameOptionToolPanel.TO_FRONT, R.id.option_to_front, ImageSource.create(R.drawable.imgly_icon_to_front)))
            add(DividerItem(1))
        },
        ItemList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null, null, null, null, null
    )

    val quickOptionsList: ItemList<OptionEntity>
        get() = quickOptionsListValue

    /**
     * Replaces the frame list with the items of the given lists
     **/
    fun setFrameLists(vararg frameLists: ArrayList<FrameItem>) {
        // Clearing first makes this a replace, so calling it with no lists leaves the frame list
        // empty.
        frameList.clear()
        // The loop variable shadows the property, so the append goes through this.frameList. Items
        // keep the order of the lists as passed: lists [a, b] and [c] give a, b, c.
        for (frameList in frameLists) {
            this.frameList.addAll(frameList)
        }
    }

    override fun clone(): Any = super.clone()


    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UiConfigFrame> {
            override fun createFromParcel(source: Parcel) =
                UiConfigFrame(source)

            override fun newArray(size: Int) = Array<UiConfigFrame?>(size) { null }
        }
    }
}
