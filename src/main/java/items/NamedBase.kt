package items

import android.os.Parcelable

/**
 * A list item known by its name alone; the subclass gives its layout, whether it can be selected,
 * and how it is written to a parcel.
 */
abstract class NamedBase(val name: String) : Parcelable {
    abstract val layoutRes: Int
    abstract val isSelectable: Boolean

    override fun describeContents() = 0
}
