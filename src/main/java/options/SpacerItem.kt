package options

import android.os.Parcel
import android.os.Parcelable
import items.OptionEntity
import resources.R

/** An empty place of [size] dp in an option list, between groups of options. */
open class SpacerItem : OptionEntity {
    val size: Int

    constructor(size: Int) : super(-1, 0, null) {
        this.size = size
        isEnabled = false
    }

    protected constructor(parcel: Parcel) : super(parcel) {
        size = parcel.readInt()
    }

    override fun getLayoutRes() = R.layout.imgly_list_item_space

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(size)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SpacerItem> {
            override fun createFromParcel(parcel: Parcel) = SpacerItem(parcel)
            override fun newArray(size: Int) = arrayOfNulls<SpacerItem>(size)
        }
    }
}
