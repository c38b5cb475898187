package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable

/** The entry of the video library that adds a clip of the user's own (personalVideoClips). */
class VideoClipAddItem : VideoClipItem {
    constructor() : super("imgly_video_clip_add", null)

    private constructor(parcel: Parcel) : super(parcel)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<VideoClipAddItem> {
            override fun createFromParcel(parcel: Parcel) = VideoClipAddItem(parcel)
            override fun newArray(size: Int) = arrayOfNulls<VideoClipAddItem>(size)
        }
    }
}
