package ly.img.android.pesdk.backend.decoder

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

/**
 * A video to load: a raw resource, or a file or content Uri.
 */
class VideoSource(val resourceId: Int = 0, val uri: Uri? = null) : Parcelable {
    fun hasResourceId() = resourceId != 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(resourceId)
        dest.writeParcelable(uri, flags)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<VideoSource> {
            override fun createFromParcel(source: Parcel) =
                VideoSource(source.readInt(), source.readParcelable(Uri::class.java.classLoader))

            override fun newArray(size: Int) = arrayOfNulls<VideoSource>(size)
        }
    }
}
