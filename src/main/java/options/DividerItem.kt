package options

import android.os.Parcel
import android.os.Parcelable

/** A line of [size] dp between groups of an option list. */
class DividerItem : SpacerItem {
    constructor(size: Int) : super(size)

    private constructor(parcel: Parcel) : super(parcel)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<DividerItem> {
            override fun createFromParcel(parcel: Parcel) = DividerItem(parcel)
            override fun newArray(size: Int) = arrayOfNulls<DividerItem>(size)
        }
    }
}
