package ly.img.android.pesdk.backend.decoder

import android.media.MediaCodec
import android.media.MediaFormat
import geometry.Releasable
import java.nio.ByteBuffer

/**
 * Reads one track of a media source, as raw samples or decoded frames.
 */
interface MediaDecoder : Releasable {
    /**
     * A buffer large enough for one sample of the track.
     */
    fun createSampleBuffer(): ByteBuffer

    /**
     * Decodes the next frame and hands it on; false once nothing more comes.
     */
    fun pullNextRawData(onFrameReached: (info: MediaCodec.BufferInfo, frameData: ByteArray) -> Unit): Boolean

    /**
     * Reads the next sample undecoded into [buffer] and describes it in [info].
     */
    fun pullNextSampleData(buffer: ByteBuffer, info: MediaCodec.BufferInfo)

    /**
     * The format of the decoded stream.
     */
    fun streamingFormat(): MediaFormat
}
