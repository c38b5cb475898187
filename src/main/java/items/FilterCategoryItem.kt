/*
 * A FilterEntity that also holds its filters in an IdentifiedList, which getItemList hands to
 * callers. It parcels the base fields, then the count, then each filter by writeValue. The parcel
 * constructor reads the list back with IdentifiedList.readFromParcel and the FilterEntity class
 * loader.
 */
package items

import android.os.Parcel
import android.os.Parcelable
import entity.FilterEntity
import ly.img.android.pesdk.backend.decoder.ImageSource
import model.FolderItem
import ui.collection.IdentifiedList

/** A category of filters in the filter list: its filters are found through it by their id. */
class FilterCategoryItem : FilterEntity, FolderItem {
    private val items: IdentifiedList<FilterEntity>

    constructor(identifier: String, name: String, thumbnail: ImageSource?, items: List<FilterEntity>) : super(identifier, name) {
        // The thumbnail is set as the inherited icon after the base constructor, which takes only
        // the id and name.
        icon = thumbnail
        this.items = IdentifiedList(items)
    }

    private constructor(parcel: Parcel) : super(parcel) {
        items = IdentifiedList.readFromParcel(parcel, FilterEntity::class.java.classLoader)
    }

    override fun getItemList() = items

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(items.size)
        items.forEach { dest.writeValue(it) }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FilterCategoryItem> {
            override fun createFromParcel(parcel: Parcel) = FilterCategoryItem(parcel)
            override fun newArray(size: Int) = arrayOfNulls<FilterCategoryItem>(size)
        }
    }
}
