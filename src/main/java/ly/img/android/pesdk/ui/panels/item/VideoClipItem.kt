/*
 * Pairs a video library id with an optional VideoClip, which getId and clip return. Parcelling
 * writes the parent's fields, then the id, then the clip. The protected parcel constructor, which
 * subclasses share, reads them back in that order.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import app.videoclip.VideoClip
import items.OptionEntity
import model.IdItem

/** A video clip of the video library, which the composition tool adds to the composition. */
open class VideoClipItem : OptionEntity, IdItem {
    private val identifier: String
    val clip: VideoClip?

    constructor(identifier: String, clip: VideoClip?) : super(-1, 0, null) {
        this.identifier = identifier
        this.clip = clip
    }

    protected constructor(parcel: Parcel) : super(parcel) {
        identifier = parcel.readString()!!
        // A clip written as null reads back as null, so clip stays nullable after a round trip.
        clip = parcel.readParcelable(VideoClip::class.java.classLoader)
    }

    override fun getId() = identifier

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(identifier)
        dest.writeParcelable(clip, flags)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<VideoClipItem> {
            override fun createFromParcel(parcel: Parcel) = VideoClipItem(parcel)
            override fun newArray(size: Int) = arrayOfNulls<VideoClipItem>(size)
        }
    }
}
