package entity

import android.os.Parcel
import android.os.Parcelable
import items.OptionEntity
import ly.img.android.AppContext
import ly.img.android.pesdk.backend.filter.ImageFilter
import ly.img.android.pesdk.ui.viewholder.ImageFilterViewHolder
import model.IdItem
import resources.R

/**
 * A filter that the filter tool offers (UiConfigFilter): the ImageFilter asset with its
 * identifier, shown by ImageFilterViewHolder with its name and a preview.
 */
open class FilterEntity : OptionEntity, IdItem {
    val identifier: String

    constructor(identifier: String, name: Int) : super(-1, name, null) {
        this.identifier = identifier
    }

    constructor(identifier: String, title: String?) : this(identifier, 0) {
        this.title = title
    }

    protected constructor(parcel: Parcel) : super(parcel) {
        identifier = parcel.readString()!!
    }

    /** Gives the filter [name] unless it has a name given as text. */
    fun setNameOnce(name: String) {
        if (title == null) title = name
    }

    val label: String
        get() = title ?: if (name != 0) AppContext.getAppResources().getString(name) else identifier

    override fun getId() = identifier

    /** The asset of this filter in [filters], or null when they hold none with its identifier. */
    fun getFilter(filters: List<ImageFilter>) = filters.firstOrNull { it.assetId == identifier }

    override fun getViewHolderClass() = ImageFilterViewHolder::class.java

    override fun getLayoutRes() = R.layout.imgly_list_item_filter

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(identifier)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FilterEntity> {
            override fun createFromParcel(parcel: Parcel) = FilterEntity(parcel)
            override fun newArray(size: Int) = arrayOfNulls<FilterEntity>(size)
        }
    }
}
