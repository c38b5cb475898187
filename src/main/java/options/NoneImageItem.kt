package options

import android.os.Parcel
import android.os.Parcelable

/** The "none" entry of an image option list: no image, and a label ([name], 0 for none). */
class NoneImageItem : ImageOption {
    constructor(type: Int, name: Int) : super(type, name, null)

    private constructor(parcel: Parcel) : super(parcel)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<NoneImageItem> {
            override fun createFromParcel(parcel: Parcel) = NoneImageItem(parcel)
            override fun newArray(size: Int) = arrayOfNulls<NoneImageItem>(size)
        }
    }
}
