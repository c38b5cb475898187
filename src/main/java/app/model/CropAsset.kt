package app.model

import android.os.Parcel
import android.os.Parcelable
import app.videoclip.ImageSize
import java.math.BigDecimal
import java.math.MathContext

/**
 * An [Asset] for a crop of the transform tool: a free crop (no width or height) or one of a fixed
 * width over height. [isCropped] masks the crop with a circle, shown in the preview too when
 * [isBounded], else only in full-size renders. With [hasFixedSize] the export has the width and
 * height in pixels.
 */
open class CropAsset @JvmOverloads constructor(
    id: String,
    private val width: Int = 0,
    private val height: Int = 0,
    val isCropped: Boolean = false,
    val isBounded: Boolean = true,
    private val hasFixedSize: Boolean = false
) : Asset(id) {

    val isFree: Boolean
        get() = width <= 0 || height <= 0

    /** The width over the height; 0 for a free crop. */
    val aspect: BigDecimal
        get() = if (isFree) BigDecimal.ZERO else BigDecimal(width).divide(BigDecimal(height), MathContext.DECIMAL64)

    /** The size that an export of this crop has, or EMPTY when the crop's own size is kept. */
    val targetSize: ImageSize
        get() = if (hasFixedSize && !isFree) ImageSize(width, height) else ImageSize.EMPTY

    /** This crop a quarter turned: its width and height swapped. */
    fun turned() = CropAsset(assetId, height, width, isCropped, isBounded, hasFixedSize)

    override fun getAssetClass() = CropAsset::class.java

    protected constructor(parcel: Parcel) : this(
        parcel.readString()!!, parcel.readInt(), parcel.readInt(), parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(), parcel.readByte() != 0.toByte()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(assetId)
        dest.writeInt(width)
        dest.writeInt(height)
        dest.writeByte(if (isCropped) 1 else 0)
        dest.writeByte(if (isBounded) 1 else 0)
        dest.writeByte(if (hasFixedSize) 1 else 0)
    }

    companion object {
        /** The free crop. */
        @JvmField
        val DEFAULT = CropAsset("imgly_crop_free")

        @JvmField
        val CREATOR = object : Parcelable.Creator<CropAsset> {
            override fun createFromParcel(source: Parcel) = CropAsset(source)

            override fun newArray(size: Int) = arrayOfNulls<CropAsset>(size)
        }
    }
}
