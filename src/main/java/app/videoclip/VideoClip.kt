/*
 * Holds a video source with start and end times and flattens them into an Android Parcel,
 * rebuilding them in the same order through the secondary constructor used by CREATOR.
 */
package app.videoclip

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.VideoSource

open class VideoClip(open val videoSource: VideoSource, open val startTime: Long = 0L, open val endTime: Long = -1L) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(videoSource, flags)
        dest.writeLong(startTime)
        dest.writeLong(endTime)
    }

    /**
     * Reads in the exact order writeToParcel writes; the !! throws if no source was stored.
     */
    constructor(parcel: Parcel) : this(parcel.readParcelable<VideoSource>(VideoSource::class.java.classLoader)!!, parcel.readLong(), parcel.readLong())

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VideoClip> = object : Parcelable.Creator<VideoClip> {
            override fun createFromParcel(source: Parcel): VideoClip = VideoClip(source)

            override fun newArray(size: Int): Array<VideoClip?> = arrayOfNulls(size)
        }
    }
}
