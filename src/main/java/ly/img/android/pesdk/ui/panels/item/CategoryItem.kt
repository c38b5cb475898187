package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import items.OptionEntity
import ly.img.android.pesdk.backend.decoder.ImageSource
import model.FolderItem
import model.IdItem
import ui.collection.IdentifiedList

/** A category of the audio track library of UiConfigAudio. */
typealias AudioTrackCategoryItem = CategoryItem

/** A category of the video clip library of UiConfigVideoLibrary. */
typealias VideoClipCategoryItem = CategoryItem

/** A category of a library (audio tracks, video clips), named as text, with its items. */
class CategoryItem : OptionEntity, FolderItem {
    private val identifier: String
    private val items: IdentifiedList<IdItem>

    constructor(identifier: String, name: String, thumbnail: ImageSource?, items: List<IdItem>) : super(-1, 0, thumbnail) {
        this.identifier = identifier
        this.items = IdentifiedList(items)
        title = name
    }

    constructor(identifier: String, name: String, items: List<IdItem>) : this(identifier, name, null, items)

    private constructor(parcel: Parcel) : super(parcel) {
        identifier = parcel.readString()!!
        items = IdentifiedList.readFromParcel(parcel, javaClass.classLoader)
    }

    override fun getId() = identifier

    override fun getItemList() = items

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(identifier)
        dest.writeInt(items.size)
        items.forEach { dest.writeValue(it) }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CategoryItem> {
            override fun createFromParcel(parcel: Parcel) = CategoryItem(parcel)
            override fun newArray(size: Int) = arrayOfNulls<CategoryItem>(size)
        }
    }
}
