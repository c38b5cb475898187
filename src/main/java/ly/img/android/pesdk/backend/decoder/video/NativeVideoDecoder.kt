package ly.img.android.pesdk.backend.decoder.video

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.view.Surface
import geometry.Releasable
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.decoder.media.InputBufferCompat

/**
 * Decodes the video track of [source] onto [surface], a frame at a time: [renderFrameAt] sends the
 * frame of a time, the first from half a frame before it on, decoding on from the frame sent
 * before, or from the sync frame before the time when it lies before the time asked for before.
 * Past the last frame, the frame sent last stays.
 */
class NativeVideoDecoder(val source: VideoSource, surface: Surface?) : Releasable {
    private val extractor = MediaExtractor()
    private val decoder: MediaCodec
    private val inputBuffers: InputBufferCompat
    private val info = MediaCodec.BufferInfo()
    private val halfFrameUs: Long
    private var inputEnded = false
    private var outputEnded = false
    private var requestedTimeUs = -1L

    /** The presentation time in microseconds of the frame sent last; Long.MIN_VALUE before the first. */
    var shownTimeUs = Long.MIN_VALUE
        private set

    init {
        source.setDataSourceOf(extractor)
        val track = source.videoTrackOf(extractor) ?: throw IllegalArgumentException("No video track")
        extractor.selectTrack(track)
        val format = extractor.getTrackFormat(track)
        halfFrameUs = 500_000L / (if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) format.getInteger(MediaFormat.KEY_FRAME_RATE) else 30)
        decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME)!!)
        decoder.configure(format, surface, null, 0)
        decoder.start()
        inputBuffers = InputBufferCompat(decoder)
    }

    /**
     * Sends the frame of [timeUs] to the surface, unless it is there. True when the surface holds
     * it, or the video ended before it; false when it did not come within about a second (then
     * call again).
     */
    fun renderFrameAt(timeUs: Long): Boolean {
        if (timeUs < requestedTimeUs) {
            extractor.seekTo(timeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
            decoder.flush()
            inputEnded = false
            outputEnded = false
            shownTimeUs = Long.MIN_VALUE
        }
        requestedTimeUs = timeUs
        val firstTimeUs = timeUs - halfFrameUs
        var idlePolls = 0
        while (firstTimeUs > shownTimeUs && !outputEnded && idlePolls < MAX_IDLE_POLLS) {
            if (!inputEnded) queueInput()
            val index = decoder.dequeueOutputBuffer(info, TIMEOUT_US)
            if (index < 0) {
                idlePolls++
                continue
            }
            outputEnded = info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0
            val show = info.size > 0 && info.presentationTimeUs >= firstTimeUs
            decoder.releaseOutputBuffer(index, show)
            if (show) shownTimeUs = info.presentationTimeUs
        }
        return firstTimeUs <= shownTimeUs || outputEnded
    }

    private fun queueInput() {
        val index = decoder.dequeueInputBuffer(TIMEOUT_US)
        val buffer = if (index >= 0) inputBuffers[index] else null
        buffer ?: return
        val size = extractor.readSampleData(buffer, 0)
        if (size < 0) {
            decoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
            inputEnded = true
        } else {
            decoder.queueInputBuffer(index, 0, size, extractor.sampleTime, 0)
            extractor.advance()
        }
    }

    override fun release() {
        try {
            decoder.stop()
        } catch (ignored: IllegalStateException) {
        }
        decoder.release()
        extractor.release()
    }

    private companion object {
        const val TIMEOUT_US = 10_000L
        const val MAX_IDLE_POLLS = 100
    }
}
