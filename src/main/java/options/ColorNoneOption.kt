/*
 * The no-colour entry: ColorOption stores transparent for the null colour, yet colorValue reports
 * null here.
 */
package options

import android.os.Parcel
import android.os.Parcelable
import app.model.ColorValue

/** The "no colour" entry of a colour list. */
class ColorNoneOption : ColorOption {
    constructor(id: Int) : super(id, null)

    private constructor(parcel: Parcel) : super(parcel)

    override val colorValue: ColorValue? get() = null

    companion object {
        /**
         * Recreates the parcel as a ColorNoneOption, so the null colorValue survives parceling.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<ColorNoneOption> {
            override fun createFromParcel(parcel: Parcel) = ColorNoneOption(parcel)
            override fun newArray(size: Int) = arrayOfNulls<ColorNoneOption>(size)
        }
    }
}
