package ly.img.android.pesdk.backend.decoder

import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.AppContext

/**
 * A video to load: a raw resource, or a file or content Uri.
 */
class VideoSource(val resourceId: Int = 0, val uri: Uri? = null) : Parcelable {
    fun hasResourceId() = resourceId != 0

    /** What the video track tells of its format, or null when the video has none or cannot be read. */
    fun fetchFormatInfo(): FormatInfo? {
        val extractor = MediaExtractor()
        try {
            setDataSourceOf(extractor) ?: return null
            val format = videoTrackOf(extractor)?.let { extractor.getTrackFormat(it) } ?: return null
            return FormatInfo(
                if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) format.getInteger(MediaFormat.KEY_FRAME_RATE) else 0,
                if (format.containsKey(MediaFormat.KEY_DURATION)) format.getLong(MediaFormat.KEY_DURATION) * 1000 else -1
            )
        } catch (e: java.io.IOException) {
            return null
        } finally {
            extractor.release()
        }
    }

    /** Gives [extractor] this video as its source; null when there is none. */
    fun setDataSourceOf(extractor: MediaExtractor): Unit? = if (hasResourceId()) {
        AppContext.getAppResources().openRawResourceFd(resourceId).use { extractor.setDataSource(it) }
    } else {
        uri?.let { extractor.setDataSource(AppContext.context, it, null) }
    }

    /** The index of the video track among [extractor]'s tracks, or null when it has none. */
    fun videoTrackOf(extractor: MediaExtractor) =
        (0 until extractor.trackCount).firstOrNull { extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)?.startsWith("video/") == true }

    /** The frames a second of a video, and its length in nanoseconds (-1 when unknown). */
    class FormatInfo(val frameRate: Int, val durationInNanoseconds: Long = -1)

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
