package options

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import app.model.ColorValue
import items.OptionEntity
import resources.R

/** A colour of a colour list, shown as a swatch of it; [id] names it. */
open class ColorOption : OptionEntity {
    val id: Int
    val colorValue: ColorValue?

    constructor(id: Int, colorValue: ColorValue?) : super(-1, 0, null) {
        this.id = id
        this.colorValue = colorValue
    }

    protected constructor(parcel: Parcel) : super(parcel) {
        id = parcel.readInt()
        colorValue = if (parcel.readByte() != 0.toByte()) ColorValue(parcel.readInt()) else null
    }

    override fun getLayoutRes() = R.layout.imgly_list_item_color

    override fun bindView(view: View) {
        view.findViewById<View>(R.id.colorSwatch).setBackgroundColor(colorValue?.safeColor ?: Color.TRANSPARENT)
        view.isEnabled = isEnabled
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(id)
        dest.writeByte(if (colorValue != null) 1 else 0)
        colorValue?.let { dest.writeInt(it.safeColor) }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ColorOption> {
            override fun createFromParcel(parcel: Parcel) = ColorOption(parcel)
            override fun newArray(size: Int) = arrayOfNulls<ColorOption>(size)
        }
    }
}
