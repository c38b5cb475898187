/*
 * A list item identified by its name alone: equality and hash use only name, and the parcel stores
 * just that string.
 */
package ly.img.android.pesdk.ui.widgets

import android.os.Parcel
import android.os.Parcelable
import items.NamedBase
import ui.config.LayoutRes

/**
 * A simple named item that holds only the name.
 */
class NamedParcelable(name: String) : NamedBase(name) {
    override val layoutRes: Int
        get() = LayoutRes.NAMED_ITEM
    override val isSelectable: Boolean
        get() = true

    override fun equals(other: Any?): Boolean {
        val oItem: NamedParcelable? = other as? NamedParcelable
        return name == oItem?.name
    }

    override fun hashCode(): Int {
        return name.hashCode()
    }

    /**
     * Only the name is written, and createFromParcel reads it back as the single field.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }

    /**
     * A [android.os.Parcelable.Creator] for [NamedParcelable].
     */
    companion object CREATOR : Parcelable.Creator<NamedParcelable> {
        override fun createFromParcel(parcel: Parcel): NamedParcelable {
            // A null string read from the parcel becomes an empty name.
            return NamedParcelable(parcel.readString() ?: "")
        }

        override fun newArray(size: Int): Array<NamedParcelable?> {
            return arrayOfNulls(size)
        }
    }
}
