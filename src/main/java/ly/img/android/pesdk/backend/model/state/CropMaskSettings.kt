/*
 * Stores a single Int radius for the crop mask, defaulting to 0, with cloning and restoring from a
 * Parcel.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * One constructor serves both cases: with no argument the parcel is null for a fresh instance, and
 * CREATOR passes its source Parcel.
 */
open class CropMaskSettings(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * Unlike the color adjustments, its event list holds only CropMaskSettings.RADIUS.
     */
    var radius: Int by ValueProperty(
            0, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
            arrayOf("CropMaskSettings.RADIUS"),
            null, null, null, null, null
    )

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CropMaskSettings> = object : Parcelable.Creator<CropMaskSettings> {
            override fun createFromParcel(source: Parcel) = CropMaskSettings(source)

            override fun newArray(size: Int): Array<CropMaskSettings?> = arrayOfNulls(size)
        }
    }
}
