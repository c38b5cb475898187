package options

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import app.model.ColorValue
import items.ColorItem

/** A colour of the brush's colour list: a [ColorItem] whose type is the id that names it. */
open class ColorOption : ColorItem {
    constructor(id: Int, colorValue: ColorValue?) : super(id, 0, colorValue?.safeColor ?: Color.TRANSPARENT)

    protected constructor(parcel: Parcel) : super(parcel)

    open val colorValue: ColorValue? get() = ColorValue(color)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ColorOption> {
            override fun createFromParcel(parcel: Parcel) = ColorOption(parcel)
            override fun newArray(size: Int) = arrayOfNulls<ColorOption>(size)
        }
    }
}
