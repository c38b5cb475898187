/*
 * Wraps one ARGB int as a Parcelable. It is written to a parcel as that single int and read back
 * by CREATOR. Equality and hash use only the int, so two instances of the same colour are equal.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A colour (ARGB) offered in a colour list.
 */
class ColorValue(val color: Int) : Parcelable {

    /** The colour to use. */
    val safeColor: Int
        get() = color

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeInt(color)

    override fun describeContents() = 0

    override fun equals(other: Any?) = other is ColorValue && other.color == color

    override fun hashCode() = color

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ColorValue> {
            // Reads the one int that writeToParcel wrote.
            override fun createFromParcel(source: Parcel) = ColorValue(source.readInt())
            override fun newArray(size: Int) = arrayOfNulls<ColorValue>(size)
        }
    }
}
