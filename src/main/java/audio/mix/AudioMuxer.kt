package audio.mix

import android.media.MediaCodec
import android.media.MediaFormat
import android.media.MediaMuxer
import android.net.Uri
import ly.img.android.AppContext
import java.nio.ByteBuffer

/**
 * One MP4 file at [outputUri] that several encoders write into: each encoder registers first,
 * then adds its track once its output format is known; the muxer starts when every registered
 * encoder has added its track, and samples are written from then on.
 */
class AudioMuxer(outputUri: Uri, orientationHint: Int = 0) {
    private val muxer = if (outputUri.scheme == "file") {
        MediaMuxer(outputUri.path!!, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
    } else {
        AppContext.context.contentResolver.openFileDescriptor(outputUri, "rw")!!.use { MediaMuxer(it.fileDescriptor, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4) }
    }
    private var registered = 0
    private var added = 0

    @Volatile
    var isStarted = false
        private set

    init {
        setOrientation(orientationHint)
    }

    @Synchronized
    fun register(track: AudioTrackControl) {
        registered++
    }

    /** Before the start only. */
    fun setOrientation(degrees: Int) = muxer.setOrientationHint(degrees)

    @Synchronized
    fun addTrack(format: MediaFormat): Int = muxer.addTrack(format).also {
        if (++added == registered) {
            muxer.start()
            isStarted = true
        }
    }

    @Synchronized
    fun writeSampleData(trackIndex: Int, buffer: ByteBuffer, info: MediaCodec.BufferInfo) = muxer.writeSampleData(trackIndex, buffer, info)

    @Synchronized
    fun release() {
        if (isStarted) muxer.stop()
        isStarted = false
        muxer.release()
    }
}
