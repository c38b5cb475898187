package frame

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource

/**
 * The art of a frame that is put together around the image: one corner image, drawn at each corner
 * (turned a quarter turn further at each corner clockwise), and one edge image stretched along each
 * side between them (turned the same way). The band is [relativeWidth] of the image's shorter side
 * wide.
 */
class FrameAsset(val corner: ImageSource, val edge: ImageSource, val relativeWidth: Float) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(corner, flags)
        dest.writeParcelable(edge, flags)
        dest.writeFloat(relativeWidth)
    }

    override fun describeContents() = 0

    override fun equals(other: Any?) = other is FrameAsset && corner == other.corner && edge == other.edge && relativeWidth == other.relativeWidth

    override fun hashCode() = corner.hashCode() * 31 + edge.hashCode()

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FrameAsset> = object : Parcelable.Creator<FrameAsset> {
            override fun createFromParcel(parcel: Parcel) = FrameAsset(
                parcel.readParcelable(ImageSource::class.java.classLoader)!!,
                parcel.readParcelable(ImageSource::class.java.classLoader)!!,
                parcel.readFloat()
            )

            override fun newArray(size: Int): Array<FrameAsset?> = arrayOfNulls(size)
        }
    }
}
