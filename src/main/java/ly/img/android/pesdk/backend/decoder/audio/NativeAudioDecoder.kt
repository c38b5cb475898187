package ly.img.android.pesdk.backend.decoder.audio

import android.annotation.TargetApi
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.os.Build
import android.util.Log
import app.util.maxInt
import geometry.Releasable
import java.nio.ByteBuffer
import java.util.TreeMap
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.decoder.DecoderSupportStatus
import ly.img.android.pesdk.backend.decoder.MediaDecoder
import ly.img.android.pesdk.backend.decoder.media.InputBufferCompat
import ly.img.android.pesdk.backend.decoder.media.OutputBufferCompat
import ly.img.android.pesdk.utils.AudioSourceReader
import ly.img.android.pesdk.utils.MathUtils
import ly.img.android.pesdk.utils.ReleasableReference
import ly.img.android.pesdk.utils.TimeConverter

/**
 * Decodes an audio file and creates byte or short buffers.
 *
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
open class NativeAudioDecoder(source: AudioSource) : MediaDecoder, Releasable {

  /**
   * Stop and release sit in separate try blocks so that release is still attempted when stop
   * throws. Errors from both are dropped.
   */
  @Suppress("NestedLambdaShadowedImplicitParameter")
  private val decoderReference = ReleasableReference(
      create = { initDecoder() },
      release = { decoder ->
        try {
          decoder.stop()
        } catch (ex: Exception) {
        }
        try {
          decoder.release()
        } catch (ex: Exception) {
        }
      })

  private var bufferInfo: MediaCodec.BufferInfo = MediaCodec.BufferInfo()
  private var extractor: MediaExtractor
  private var currentFormat: AudioSource.FormatInfo
  private var inputAvailable = true
  private var outputEnded = false

  var source: AudioSource = source

  var supportStatus: DecoderSupportStatus
  /**
   * Presentation time in microseconds of the current extractor sample,
   * aligned to the length of the decoded buffers.
   */
  val sampleTime: Long
    get() {
      // The extractor reports a negative time when no sample is left. Such values are passed
      // through unchanged.
      val sampleTime = extractor.sampleTime
      return if (sampleTime >= 0L) {
        // The result is cached per raw extractor time, so reading the same sample twice gives the
        // same aligned value.
        actuallySampleTimes[sampleTime] ?: run {
          val bufferSampleCount = bufferSampleCount
          if (bufferSampleCount > 0) {
            // Worked example: 1024 samples gives 1,024,000,000 µs, and divided by 44100 Hz × 2
            // channels that is about 11609 µs per buffer.
            val bufferDuration = TimeConverter.convertInt(bufferSampleCount, TimeUnit.SECONDS, TimeUnit.MICROSECONDS)
            val frameDuration = bufferDuration / (currentFormat.sampleRate * currentFormat.channelCount)
            // Continue from the previous sample if it lies about one buffer before this one
            val previous = actuallySampleTimes.lowerEntry(sampleTime)?.takeIf {
              // The predecessor is only followed if its key plus one buffer lies within one buffer
              // of this sample.
              abs(it.key + frameDuration - sampleTime) <= frameDuration
            }
            val expectedTime = previous?.value?.let { it + frameDuration } ?: sampleTime
            val alignedTime = MathUtils.quantize(expectedTime, bufferDuration,
                currentFormat.sampleRate * currentFormat.channelCount)
            actuallySampleTimes[sampleTime] = alignedTime
            alignedTime
          } else {
            // This branch runs until a ShortArray pull sets bufferSampleCount (initially -1). The
            // raw time is returned here and is not cached.
            sampleTime
          }
        }
      } else {
        sampleTime
      }
    }
  /**
   * This must stay above the init block, which writes to it.
   */
  private val actuallySampleTimes = TreeMap<Long, Long>()
  private var bufferSampleCount = -1

  init {
    extractor = this.source.createMediaExtractor() ?: throw InvalidAudioSource()
    currentFormat = this.source.fetchFormatInfo() ?: throw InvalidAudioSource()

    supportStatus = if (!this.source.isValidMediaFile()) {
      DecoderSupportStatus.CONTAINER_UNSUPPORTED
    } else {
      DecoderSupportStatus.UNKNOWN
    }
    // Seeds time 0 so it always maps to 0 and gives lowerEntry a starting point.
    actuallySampleTimes[0] = 0
  }

  /** Size in bytes of the last decoded byte buffer. */
  var bufferSize: Int = currentFormat.bufferSize

  /** Estimation time in nano where the next sample will be pulled. */
  var nextPullTimeInNano = -1L
    private set

  /** Presentation time in nano of the last taken sample. */
  var lastTakenPresentationTimeInNano = -1L
    private set

  /** The system nano time where the last sample was taken, negative if there is none. */
  private var lastTakenTakeTime = -1L


  /**
   * @see AudioSourceReader
   */
  override fun createSampleBuffer(): ByteBuffer = ByteBuffer.allocate(currentFormat.bufferSize)

  /**
   * Creates and configures a decoder for the current format.
   *
   */
  private fun getDecoder(): MediaCodec {
    try {
      val decoder = MediaCodec.createDecoderByType(currentFormat.mimeType)
      // Codec support is recorded either way. The exception is rethrown to the caller.
      decoder.configure(currentFormat.native, null, null, 0)
      supportStatus = DecoderSupportStatus.CODEC_SUPPORTED
      return decoder
    } catch (ex: Exception) {
      supportStatus = DecoderSupportStatus.CODEC_UNSUPPORTED
      throw ex
    }
  }

  /**Called by [decoderReference] to init the decoder*/
  internal fun initDecoder(): MediaCodec {
    val decoder = getDecoder()
    decoder.start()
    decoderInputBuffers = InputBufferCompat(decoder)
    decoderOutputBuffers = OutputBufferCompat(decoder)
    // A freshly created decoder has not seen end of stream, so input is enabled again.
    inputAvailable = true
    outputEnded = false
    return decoder
  }

  private var decoderInputBuffers: InputBufferCompat? = null
  private var decoderOutputBuffers: OutputBufferCompat? = null

  /**
   * Queue the next input sample to the codec
   *
   * @return a state value
   * @see INPUT_END
   * @see INPUT_TAKEN
   * @see INPUT_EVENT
   * @see INPUT_TIMEOUT
   */
  private fun queueInput(decoder: MediaCodec): Int {
    // Negative indexes other than INFO_TRY_AGAIN_LATER fall through as INPUT_TIMEOUT.
    var state = INPUT_TIMEOUT
    val inputIndex = decoder.dequeueInputBuffer(DECODER_TIMEOUT)
    if (inputIndex >= 0) {
      val inputBuffer = decoderInputBuffers?.get(inputIndex)
          ?: return INPUT_TIMEOUT

      val chunkSize = extractor.readSampleData(inputBuffer, 0)
      if (chunkSize >= 0) {
        // This reads the aligned time, and it must happen before advance() moves the extractor on.
        val presentationTimeUs = sampleTime
        decoder.queueInputBuffer(inputIndex, 0, chunkSize,
            presentationTimeUs, 0)

        extractor.advance()
        state = INPUT_TAKEN
      } else {
        // End of stream signal
        decoder.queueInputBuffer(inputIndex, 0, 0,
            0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
        state = INPUT_END
      }
    } else if (inputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
      // input not available
      state = INPUT_EVENT
    }
    return state
  }


  /**
   * Decode the next frame of the media file.
   *
   * @param startTimeUs the given start time in microSeconds to get audio data from
   * @param endTimeUs   the given end time in microSeconds to get audio data till
   * @param reuse       array that is used for the data if its type and size match
   * @param asBytes     true to get a [ByteArray], false to get a [ShortArray]
   * @param onFrameReached a lambda which will be called on each pulled frame
   * @return false once the end of the stream came out of the decoder, else true.
   * Note the [onFrameReached] will not be called again with [bufferInfo].flags &| [MediaCodec.BUFFER_FLAG_END_OF_STREAM]
   */
  fun pullNextRawData(
      startTimeUs: Long = -1,
      endTimeUs: Long = -1,
      reuse: Any? = null,
      asBytes: Boolean,
      onFrameReached: (info: MediaCodec.BufferInfo, frameData: Any) -> Unit): Boolean {
    val decoder = decoderReference.value
    if (!outputEnded) {
      try {
        // Once INPUT_END is queued, later calls only drain the decoder's output, up to its end of
        // stream, and the calls after that return false.
        if (inputAvailable) {
          inputAvailable = queueInput(decoder) != INPUT_END
        }
        val outputIndex = decoder.dequeueOutputBuffer(bufferInfo, DECODER_TIMEOUT)
        when (outputIndex) {
          MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
            streamFormatAvailable = true
            streamingFormatReceived = true
            val outputFormat = decoder.outputFormat
            // The track index is kept while the format is replaced with the decoder's output
            // format.
            currentFormat = AudioSource.parseFormatInfo(outputFormat,
                currentFormat.trackIndex)
          }
          MediaCodec.INFO_TRY_AGAIN_LATER -> {
            Log.d(javaClass.simpleName, "dequeueOutputBuffer timed out!")
          }
          MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED -> {
            Log.d(javaClass.simpleName, "INFO_OUTPUT_BUFFERS_CHANGED")
          }
          else ->
            if (outputIndex >= 0) {
              // A negative startTimeUs disables the lower bound. An endTimeUs of 0 or less
              // disables the upper bound.
              val ret =
                  !(startTimeUs >= 0L && bufferInfo.presentationTimeUs < startTimeUs) &&
                      !(endTimeUs > 0 && bufferInfo.presentationTimeUs > endTimeUs)
              var frameData: Any
              // Empty buffers and buffers outside the window are released without invoking the
              // callback.
              if (bufferInfo.size != 0 && ret) {
                val outputBuffer = decoderOutputBuffers?.get(outputIndex) ?: return false
                outputBuffer.position(bufferInfo.offset)
                if (asBytes) {
                  bufferSize = bufferInfo.size
                  // The caller's array is reused only when its length matches exactly.
                  frameData = if (reuse is ByteArray && reuse.size == bufferInfo.size) {
                    reuse
                  } else {
                    ByteArray(bufferInfo.size)
                  }

                  outputBuffer.get(frameData as ByteArray)
                } else {
                  // Two bytes per 16-bit sample. This value also drives the sampleTime alignment.
                  bufferSampleCount = bufferInfo.size / 2
                  frameData = if (reuse is ShortArray && reuse.size == bufferInfo.size / 2) {
                    reuse
                  } else {
                    ShortArray(bufferInfo.size / 2)
                  }
                  outputBuffer.order(AudioSource.PCM_BYTE_ORDER).asShortBuffer()
                      .get(frameData as ShortArray)
                }

                // The buffer is cleared before it is returned to the codec.
                outputBuffer.clear()
                decoder.releaseOutputBuffer(outputIndex, false)

                val time = TimeConverter.convert(
                    bufferInfo.presentationTimeUs,
                    TimeUnit.MICROSECONDS,
                    TimeUnit.NANOSECONDS
                )

                // The end of this buffer in nanoseconds: presentation time plus (offset + size) /
                // 2 samples.
                nextPullTimeInNano = time +
                    AudioSourceReader.samplesToNanos(
                        (bufferInfo.offset + bufferInfo.size) / 2,
                        currentFormat.sampleRate,
                        currentFormat.channelCount)
                onFrameReached(bufferInfo, frameData)
                // If the stream finished we must return false to not call this method again
                if (bufferInfo.flags.and(MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                  // The final buffer is delivered first, then false ends pulling.
                  outputEnded = true
                  return false
                }
              } else {
                decoder.releaseOutputBuffer(outputIndex, false)
                if (bufferInfo.flags.and(MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                  outputEnded = true
                  return false
                }
              }
            }
        }

        return true
      } catch (ex: Exception) {
        // A failure after decoding was already supported is recorded as a crash. Otherwise
        // decoding is marked unsupported.
        supportStatus = when (supportStatus) {
          DecoderSupportStatus.DECODING_SUPPORTED,
          DecoderSupportStatus.DECODING_CRASHED -> DecoderSupportStatus.DECODING_CRASHED

          else -> DecoderSupportStatus.DECODING_UNSUPPORTED
        }
        throw ex
      }
    }
    return false
  }

  /**
   * Pulls the next decoded frame as raw bytes.
   */
  override fun pullNextRawData(
      onFrameReached: (info: MediaCodec.BufferInfo, frameData: ByteArray) -> Unit): Boolean {
    return pullNextRawData(asBytes = true) { info, array ->
      onFrameReached(info, array as ByteArray)
    }
  }

  /**
   * Pull the next raw sample buffer from the media file without decoding it.
   */
  override fun pullNextSampleData(buffer: ByteBuffer, info: MediaCodec.BufferInfo) {
    val sampleSizeB = extractor.readSampleData(buffer, 0)
    // A negative size means no sample. Size is clamped to 0 and end of stream is flagged.
    info.size = maxInt(sampleSizeB, 0)
    info.flags = extractor.sampleFlags
    if (sampleSizeB < 0) {
      info.flags = info.flags or MediaCodec.BUFFER_FLAG_END_OF_STREAM
    }
    // This is the raw extractor time, not the aligned sampleTime.
    info.presentationTimeUs = extractor.sampleTime
    info.offset = 0

    extractor.advance()
  }

  /**
   * Pulls the next decoded frame as 16-bit PCM samples.
   */
  fun pullNextShortData(
      startTimeUs: Long = -1,
      endTimeUs: Long = -1,
      reuse: ShortArray? = null,
      onFrameReached: (info: MediaCodec.BufferInfo, frameData: ShortArray) -> Unit
  ): Boolean {
    return pullNextRawData(startTimeUs, endTimeUs, reuse, false) { info, frameData ->
      onFrameReached(info, frameData as ShortArray)
    }
  }

  override fun release() {
    // This guard makes repeated calls harmless.
    if (!isReleased) {
      isReleased = true
      decoderReference.release()
      extractor.release()
    }
  }

  private var isReleased = false

  /**
   * This only logs. It never frees the decoder or extractor.
   */
  protected fun finalize() {
    if (!isReleased) {
      Log.e(javaClass.simpleName, "Leak of resource. You need to call release()")
    }
  }

  fun remapSeekTime(sampleTime: Long): Long {
    // Times not seen before fall back to sampleTime minus sampleDuration.
    return actuallySampleTimes[sampleTime] ?: sampleTime - sampleDuration
  }

  /**
   * Integer division truncates; with bufferSampleCount at -1 the result is 0.
   */
  val sampleDuration: Int get() = bufferSampleCount / (currentFormat.sampleRate * currentFormat.channelCount)

  fun seekTo(timeUs: Long, mode: Int = 0) {
    extractor.seekTo(timeUs, mode)
    // After the seek, sampleTime runs through the alignment getter.
    nextPullTimeInNano = TimeConverter.convert(sampleTime, TimeUnit.MICROSECONDS, TimeUnit.NANOSECONDS)

    // A negative take time makes playbackPositionInNano return the fixed presentation time.
    lastTakenTakeTime = -1
    lastTakenPresentationTimeInNano = TimeConverter.convert(sampleTime, TimeUnit.MICROSECONDS, TimeUnit.NANOSECONDS)
    try {
      // Flushes only a decoder that already exists. Errors are ignored.
      decoderReference.valueOrNull()?.flush()
    } catch (e: Exception) {
    }
    // Allows decoding to resume after an earlier end of stream.
    inputAvailable = true
    outputEnded = false
  }

  @Volatile
  var streamFormatAvailable = false

  /** Pulls up to 30 frames to receive the streaming format and rewinds to the start afterwards. */
  override fun streamingFormat(): MediaFormat {

    if (!streamingFormatReceived) {
      var tries = 30
      while (!streamingFormatReceived && tries-- > 0) {
        pullNextRawData { _, _ -> }
      }
      // Rewinds so the probing pulls do not consume audio.
      seekTo(0)
    }
    return currentFormat.native

  }

  private var streamingFormatReceived = false

  class InvalidAudioSource : IllegalAccessException("Not a valid audio source")
  val format: AudioSource.FormatInfo
    get() = currentFormat

  val playbackPositionInNano: Long
    get() = if (lastTakenTakeTime >= 0) System.nanoTime() - lastTakenTakeTime + lastTakenPresentationTimeInNano
    else lastTakenPresentationTimeInNano

  private enum class SOURCE_TYPE {
    RESOURCE,
    ASSET,
    URI,
    NONE
  }

  companion object {
    const val INPUT_END = 0
    const val INPUT_TAKEN = 1
    const val INPUT_EVENT = 2
    const val INPUT_TIMEOUT = 3

    /**
     * The MediaCodec dequeue timeout, in microseconds. It is mutable and shared by all instances.
     */
    var DECODER_TIMEOUT = 10000L // 10ms
  }


}
