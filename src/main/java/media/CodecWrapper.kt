/*
 * Creates a MediaCodec from a MediaFormat when constructed and passes buffer, lifecycle and
 * end-of-stream calls straight through to it. The usual MediaCodec order applies: start before
 * dequeuing, stop before release.
 */
package media

import android.media.MediaCodec
import android.media.MediaFormat
import codec.CodecFactory
import ly.img.android.pesdk.backend.decoder.AudioSource

class CodecWrapper(val format: MediaFormat) {

    /**
     * If the source returns no format info, an empty MediaFormat is used.
     */
    constructor(source: AudioSource) : this(
        source.fetchFormatInfo()?.native ?: MediaFormat()
    )

    val codec: MediaCodec = CodecFactory.createCodec(format)

    fun dequeueInputBuffer(timeoutUs: Long) = codec.dequeueInputBuffer(timeoutUs)

    fun dequeueOutputBuffer(info: MediaCodec.BufferInfo, timeoutUs: Long) =
        codec.dequeueOutputBuffer(info, timeoutUs)

    fun queueInputBuffer(index: Int, offset: Int, size: Int, presentationTimeUs: Long, flags: Int) {
        codec.queueInputBuffer(index, offset, size, presentationTimeUs, flags)
    }

    fun release() = codec.release()

    fun releaseOutputBuffer(index: Int, render: Boolean) = codec.releaseOutputBuffer(index, render)

    fun signalEndOfInputStream() = codec.signalEndOfInputStream()

    fun start() = codec.start()

    fun stop() = codec.stop()

}
