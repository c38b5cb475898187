package ly.img.android.pesdk.backend.filter

import android.os.Parcel
import android.os.Parcelable

/**
 * A filter that draws the image as cross hatching (RoxFilterOperation renders it with
 * GlProgramHatch); it has no parameters besides its identifier.
 */
open class HatchFilter : ImageFilter {

    constructor(id: String) : super(id)

    protected constructor(parcel: Parcel) : super(parcel)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<HatchFilter> = object : Parcelable.Creator<HatchFilter> {
            override fun createFromParcel(source: Parcel) = HatchFilter(source)
            override fun newArray(size: Int) = arrayOfNulls<HatchFilter>(size)
        }
    }
}
