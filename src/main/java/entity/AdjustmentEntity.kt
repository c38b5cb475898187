package entity

import adjustment.AdjustmentType
import android.os.Parcel
import android.os.Parcelable
import items.OptionEntity
import ly.img.android.pesdk.backend.decoder.ImageSource

/** An adjustment that the adjustment tool offers: its type, shown with its name and icon. */
class AdjustmentEntity : OptionEntity {
    val adjustmentType: AdjustmentType

    constructor(id: Int, adjustmentType: AdjustmentType, icon: ImageSource) : super(id, adjustmentType.label, icon) {
        this.adjustmentType = adjustmentType
    }

    private constructor(parcel: Parcel) : super(parcel) {
        adjustmentType = AdjustmentType.values()[parcel.readInt()]
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(adjustmentType.ordinal)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AdjustmentEntity> {
            override fun createFromParcel(parcel: Parcel) = AdjustmentEntity(parcel)
            override fun newArray(size: Int) = arrayOfNulls<AdjustmentEntity>(size)
        }
    }
}
