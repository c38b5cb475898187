/*
 * Encodes through a MediaCodec and writes the results into one AudioMuxer track, along two paths.
 * feedInput pushes raw decoder data into the codec with timestamps shifted by startTimeNs.
 * pullSample copies already-encoded decoder samples straight to the muxer. A background writer
 * loop, started by startEncoding right after codec.start, drains encoded output: it adds the muxer
 * track when the output format arrives and writes each sample until end of stream. trackIndex,
 * finished and lastPresentationNs are shared between that loop and the callers.
 * requestStop sets stopRequested and hands over a block that calls release().
 */
package audio.mix

import android.media.MediaCodec
import android.util.Log
import java.nio.ByteBuffer
import ly.img.android.pesdk.backend.decoder.MediaDecoder
import ly.img.android.pesdk.backend.decoder.media.InputBufferCompat
import ly.img.android.pesdk.backend.decoder.media.OutputBufferCompat
import ly.img.android.pesdk.utils.LoopThread
import ly.img.android.pesdk.utils.ReleasableReference

class AudioEncoder(private val muxer: AudioMuxer, codec: MediaCodec, startTimeNs: Long = 0, endTimeNs: Long = Long.MAX_VALUE, decoder: MediaDecoder? = null) : AudioTrackControl {

    private val codec: MediaCodec
    private val decoder: MediaDecoder?
    @Volatile
    private var trackIndex = -1
    private var startTimeNs: Long = 0
    private var endTimeNs: Long = 0
    @Volatile
    private var finished = false
    @Volatile
    private var stopRequested = false
    private var bufferInfo = MediaCodec.BufferInfo()
    private val outputBuffers: OutputBufferCompat
    private val inputBuffers: InputBufferCompat by lazy {InputBufferCompat(codec)}
    private var sampleBuffer: ByteBuffer? = null
    /**
     * Holds the last drained output time in nanoseconds; pullSample uses it to skip samples that
     * are already behind.
     */
    @Volatile
    private var lastPresentationNs = -1L

    init {
        outputBuffers = OutputBufferCompat(codec)
        this.codec = codec
        this.startTimeNs = startTimeNs
        this.endTimeNs = endTimeNs
        this.decoder = decoder
    }

    private val writerLoop = ReleasableReference<LoopThread> {
        LoopThread("Encoder ${System.nanoTime()}",{ loop ->
            while (loop.isRunning && !finished) {
                // Once the track exists but the muxer has not started, wait in 1 ms steps rather
                // than dequeue output that could not be written yet; before the track exists the
                // loop keeps dequeuing so it can see the format change.
                if (!muxer.isStarted && trackIndex != -1) {
                    Thread.sleep(1L)
                    continue
                }
                val encoderStatus = codec.dequeueOutputBuffer(bufferInfo, 0)
                if (encoderStatus >= 0) {
                    val encodedData = outputBuffers.get(encoderStatus) ?: throw RuntimeException("EncoderOutputBuffer $encoderStatus was null.")

                    // The +999 keeps the value inside the same microsecond, so pullSample's
                    // division by 1000 returns the exact microsecond: 40 µs becomes 40_999 ns, and
                    // 40_999 / 1000 is 40.
                    lastPresentationNs = bufferInfo.presentationTimeUs * 1000 + 999

                    // Codec-config and empty buffers are not written; the muxer gets the format
                    // through addTrack instead.
                    if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG == 0 && bufferInfo.size != 0) {
                        encodedData.position(bufferInfo.offset)
                        encodedData.limit(bufferInfo.offset + bufferInfo.size)

                        muxer.writeSampleData(trackIndex, encodedData, bufferInfo)
                    }

                    // Every dequeued buffer is returned to the codec, whether or not it was
                    // written.
                    codec.releaseOutputBuffer(encoderStatus, false)
                    if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                        finished = true
                    }
                } else if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // The stop takes effect only when no output is pending, so queued output is
                    // drained first.
                    if (stopRequested) {
                        loop.isRunning = false
                    }
                } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    //ignore
                } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    trackIndex = muxer.addTrack(codec.outputFormat)
                } else {
                    Log.w("Encoder", "unexpected result from audioEncoder.dequeueOutputBuffer: $encoderStatus")
                }
            }
        } )
    }

    /**
     * Runs after every property initializer above, writerLoop included, because Kotlin initializes
     * in declaration order.
     */
    init {
        muxer.register(this)
    }

    private fun release() {
        codec.stop()
        codec.release()
        decoder?.release()
    }

    /**
     * Returns -1 when there is no decoder or the stream has finished, and 0 while the muxer has
     * not started; otherwise returns the written sample's time in ns, or -1 once the end is
     * reached.
     */
    fun pullSample(time: Long): Long {
        val decoder = decoder ?: return -1
        if (!muxer.isStarted) return 0
        if (finished) return -1
        val bufferInfo = MediaCodec.BufferInfo()

        // A null sampleBuffer marks the first call, which must begin on a key frame.
        val isFirst = sampleBuffer == null
        val sampleBuffer = sampleBuffer ?: decoder.createSampleBuffer().also { sampleBuffer = it }

        // lastPresentationNs starts at -1, and -1 / 1000 truncates to 0, so at first only negative
        // times are skipped.
        val currentTime = (lastPresentationNs / 1000)
        do {
            decoder.pullNextSampleData(sampleBuffer, bufferInfo)
        } while ((bufferInfo.presentationTimeUs < currentTime && bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM == 0) || (isFirst && bufferInfo.flags and MediaCodec.BUFFER_FLAG_KEY_FRAME == 0))

        val presentationTimeNs = bufferInfo.presentationTimeUs * 1000
        // time is an upper bound in ns: with time = 1_000_000_000, a sample at 1_000_000 µs gives
        // 1e9 ns, which is not below it, so it is written with END_OF_STREAM and finishes the
        // encoder.
        val isInBounds = presentationTimeNs < time && bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM == 0
        if (!isInBounds) {
            bufferInfo.flags = bufferInfo.flags or MediaCodec.BUFFER_FLAG_END_OF_STREAM
            finished = true
        }

        return try {
            muxer.writeSampleData(
                trackIndex, sampleBuffer, bufferInfo
            )
            if (isInBounds) {
                presentationTimeNs
            } else {
                -1
            }
        } catch (e: IllegalStateException) {
            throw IllegalStateException()
        }
    }

    fun feedInput(time: Long, endOfInput: Boolean = false) {
        // Keeps feeding as long as feedInputOnce reports a sample still earlier than time.
        while (feedInputOnce(time, endOfInput)) {
            // repeat
        }
    }

    fun feedInputOnce(time: Long, endOfInput: Boolean): Boolean {
        if (finished) return false
        var nextSampleTimeNs = Long.MAX_VALUE
        val readRawData = decoder?.pullNextRawData { info, data ->
            try {
                // Waits until an input buffer is free, as the sample is already pulled.
                val inputIndex = codec.dequeueInputBuffer(-1)
                if (inputIndex >= 0) {
                    // fill inputBuffers[inputIndex] with valid data
                    inputBuffers.get(inputIndex)?.run {
                        clear()
                        put(data)

                        val presentationTimeUs = info.presentationTimeUs
                        // startTimeNs is in nanoseconds: with startTimeNs = 2_000_000, a
                        // 5000 µs sample is queued at 3000 µs, and nextSampleTimeNs becomes
                        // 3_000_000.
                        val paddedFlooredPresentationTimeUs = presentationTimeUs - (startTimeNs / 1000)
                        nextSampleTimeNs = presentationTimeUs * 1000 - startTimeNs

                        // Samples before the start are not queued.
                        if (paddedFlooredPresentationTimeUs >= 0) {
                            // endTimeNs is likewise compared in nanoseconds.
                            if (presentationTimeUs * 1000 >= endTimeNs) {
                                // flag the end of the stream
                                info.flags = info.flags or MediaCodec.BUFFER_FLAG_END_OF_STREAM
                            }

                            codec.queueInputBuffer(
                                inputIndex,
                                0,
                                data.size,
                                paddedFlooredPresentationTimeUs,
                                info.flags
                            )
                        }

                    }
                }
            } catch (e: Exception) {
            }

        }

        // A null result means there is no decoder, so there is nothing to feed.
        readRawData ?: return false

        // True only when data was read and its shifted time is still before time.
        val nextTimeIsValid = readRawData && nextSampleTimeNs < time

        // On the last round, end of input is signalled as soon as no sample remains before time.
        if (endOfInput && !nextTimeIsValid) {
            codec.queueInputBuffer(codec.dequeueInputBuffer(-1), 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
        }
        return nextTimeIsValid
    }

    fun signalEndOfInput() {
        // Skipped once the end of stream has been drained; any failure is only printed.
        if (!finished) {
            try {
                codec.signalEndOfInputStream()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun startEncoding() {
        codec.start()
        writerLoop.value.start()
    }

    /**
     * Adds the track from the decoder's streaming format only if none exists yet; this needs a
     * non-null decoder.
     */
    fun ensureTrackAdded() {
        try {
            if (trackIndex < 0) {
                trackIndex = muxer.addTrack(decoder!!.streamingFormat())
            }
        } catch (e: IllegalStateException) {
            throw IllegalStateException()
        }
    }

    fun requestStop() {
        if (writerLoop.isCreated) {
            stopRequested = true
            writerLoop.release {
                it.stop(false)
                release()
            }
        }
    }
}
