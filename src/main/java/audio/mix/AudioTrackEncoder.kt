package audio.mix

import android.media.AudioFormat
import android.media.AudioTrack
import android.media.MediaCodec
import android.media.MediaFormat
import android.util.Log
import app.util.getInt
import app.videoclip.MediaTimeline
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.decoder.media.InputBufferCompat
import ly.img.android.pesdk.backend.decoder.media.OutputBufferCompat
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.AudioSourceReader
import ly.img.android.pesdk.utils.LoopThread
import ly.img.android.pesdk.utils.ReleasableReference
import ly.img.android.pesdk.utils.ThreadLoop
import ly.img.android.pesdk.utils.TimeConverter
import ly.img.android.pesdk.utils.ValueCache
import media.AudioMixer
import media.CodecWrapper

class AudioTrackEncoder(
  private val stateHandler: StateHandler,
  private val muxer: AudioMuxer,
  private val codec: CodecWrapper,
  private val startOffset: Long, private val endTime: Long
) : AudioTrackControl {

  private val trimSettings = stateHandler[TrimSettings::class]
  private val videoSettings = stateHandler[VideoCompositionSettings::class]
  private val audioOverlaySettings = stateHandler[AudioOverlaySettings::class]

  private var encoderFinished = false
  private var flushed = false

  @Volatile
  private var endRequested = false

  @Volatile
  private var stopRequested = false

  @Volatile
  private var decodingFinished = false

  private var seekPosition = 0L
  private var outputFormat = codec.format
  private var trackIndex = -1
  private var bufferInfo = MediaCodec.BufferInfo()
  private var sampleRate = outputFormat.getInt(MediaFormat.KEY_SAMPLE_RATE, DEFAULT_SAMPLE_RATE)
  private var channelCount =
    outputFormat.getInt(MediaFormat.KEY_CHANNEL_COUNT, DEFAULT_CHANNEL_COUNT)
  private val channelMask =
    outputFormat.getInt(MediaFormat.KEY_CHANNEL_MASK, DEFAULT_CHANNEL_MASK)
  /**
   * getMinBufferSize returns bytes, and each 16-bit sample takes two bytes, so halving gives the
   * number of shorts.
   */
  private var sampleBuffer =
    ShortArray(AudioTrack.getMinBufferSize(sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT) / 2)
  private var overlaySampleBuffer =
    ShortArray(AudioTrack.getMinBufferSize(sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT) / 2)
  private var outputBuffer = OutputBufferCompat(codec.codec)
  private val inputBuffer by lazy { InputBufferCompat(codec.codec) }

  private val lock = ReentrantLock()

  private val decoderThread = ReleasableReference<LoopThread> {
    LoopThread("Decoder " + System.nanoTime()) { loop ->
      while (loop.isRunning && !decodingFinished) {

        // Try to decode without hard lock
        if (!encodeChunk(seekPosition, false)) {

          // Decode with hard lock but then lock will be released
          lock.withLock {

            // Try to decode again while the lock is hold
            if (!encodeChunk(seekPosition, false)) {

              // Stop ends decoding only after a retry under the lock found nothing to encode, so
              // chunks up to the current seek position are still queued first.
              if (stopRequested) {
                decodingFinished = true
              } else {
                // If there isn't anything to do wait until we got a wake up call
                loop.waitForWakeUp()
              }
            }
          }
        }
      }
    }
  }

  private val encoderThread = ReleasableReference<LoopThread> {
    LoopThread("Encoder " + System.nanoTime()) { loop ->
      drainEncoder(loop)
    }
  }

  /**
   * Kotlin initializes properties in declaration order, so the properties declared below this
   * block are still unset while register runs with this instance.
   */
  init {
    muxer.register(this)
  }

  private val sectionSourceCache = ValueCache<AudioSourceReader> {
    it.release()
  }

  /**
   * Timeline position of the next chunk to encode, in nanoseconds.
   */
  private var nextTime: Long = startOffset

  private val overlaySource = audioOverlaySettings.audioOverlay?.audioSource?.let { AudioSourceReader(it) }

  /**
   * Seeks to a new position in the audio.
   *
   * @param position  the new position in the nanosecond timescale.
   */
  fun seek(position: Long) {
    lock.withLock {
      seekPosition = position
      // The position is updated and the decoder is woken under the same lock the decoder holds
      // while it re-checks for work.
      decoderThread.valueOrNull()?.wakeUp()
    }
  }

  /**
   * Stops the decoder thread and signals the end of the input stream to the codec.
   */
  fun stop() {
    lock.withLock {
      stopRequested = true
    }
    decoderThread.release {
      it.stop(false)
    }

    // End of input is skipped if the stream already ended or was flushed. Failures are only
    // printed.
    if (!encoderFinished && !flushed) {
      try {
        codec.queueInputBuffer(codec.dequeueInputBuffer(5000 * 100), 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }
  }

  /**
   * Do not call multiple times
   */
  fun start() {
    codec.start()
    decoderThread.value.start()
    encoderThread.value.start()
  }

  /**
   * Call to not continue encode audio frames.
   * Stops the encoder thread and releases the codec and the audio sources.
   */
  fun finish() {
    if (encoderThread.isCreated) {
      // The drain loop then stops at the next INFO_TRY_AGAIN_LATER, once no output is pending.
      this.endRequested = true
      encoderThread.release {
        it.stop(false)
        releaseAll()
      }
    }
  }

  /**
   * Encodes one audio chunk at a given time position in the output timeline.
   *
   * @return <var>true</var> if the chunk started before [nanoTime], false otherwise.
   */
  private fun encodeChunk(nanoTime: Long, flush: Boolean): Boolean {
    if (encoderFinished) {
      return false
    }
    // nanoTime is relative to the start offset.
    val nextNanoTime = nanoTime + startOffset
    val chunkStartTime = nextTime

    // The encoder is already ahead of the requested position, so nothing is queued and the caller
    // may wait.
    if (nextNanoTime < chunkStartTime) {
      return false
    }

    val videoSection = getVideoSection(chunkStartTime)
      ?: return false

    val sectionSource = getSectionSource(videoSection.audioSource)

    try {
      // Waits for a free input buffer
      val inputBufferIndex = codec.dequeueInputBuffer(5000 * 100)

      if (inputBufferIndex >= 0) {

        val codecInput = inputBuffer[inputBufferIndex]?.order(AudioSource.PCM_BYTE_ORDER)?.asShortBuffer()?.apply {
          clear()
        }
        val bufferCapacity = codecInput?.capacity() ?: 0

        if (codecInput != null) {
          val time = videoSection.getInternalPresentationTimeInNano(nextTime)

          // The scratch array is reused only when it matches the codec buffer's capacity.
          // Otherwise a new one replaces it for later chunks.
          val buffer = sampleBuffer.takeIf { it.size == bufferCapacity }
            ?: ShortArray(bufferCapacity).also { sampleBuffer = it }

          var overlayBuffer: ShortArray? = null
          if (overlaySource != null) {
            overlayBuffer = overlaySampleBuffer.takeIf { it.size == bufferCapacity }
              ?: ShortArray(bufferCapacity).also { overlaySampleBuffer = it }

            // The overlay position is derived from nextTime on the output timeline, not from the
            // video section's internal time.
            val overlayTime = audioOverlaySettings.startInNanoseconds +
              (nextTime - trimSettings.startTime)
            overlaySource.readSamples(overlayBuffer, overlayTime, sampleRate, channelCount)
          }

          val newTime = sectionSource.readSamples(buffer, time, sampleRate, channelCount)

          if (overlaySource != null) {
            // Mixing runs only after both buffers were filled for the same chunk.
            AudioMixer.mixInto(buffer, overlayBuffer!!, audioOverlaySettings.volumeBalance)
          }

          codecInput.put(buffer).position(0)

          val outTime = videoSection.getTimeAtFrame(newTime)

          // A chunk ending before 0 or at or after endTime is queued with end of stream, which
          // later makes the drain loop finish.
          val outFlag = if (outTime in 0 until endTime) {
            0
          } else {
            MediaCodec.BUFFER_FLAG_END_OF_STREAM
          }

          // The size is in bytes: two per 16-bit sample. The timestamp is relative to startOffset,
          // converted from ns to µs (1_500_000_000 ns becomes 1_500_000 µs).
          codec.queueInputBuffer(
            inputBufferIndex,
            0,
            sampleBuffer.size * 2,
            TimeConverter.convert(nextTime - startOffset, TimeUnit.NANOSECONDS, TimeUnit.MICROSECONDS),
            outFlag
          )

          // The next chunk starts where this one ended on the timeline.
          nextTime = outTime
        }
      }
    } catch (e: Exception) {
      e.printStackTrace()
      return false
    }


    // When flushing, end of input is signalled once the encoder has caught up with nanoTime, and
    // flushed is set so stop does not signal it again.
    val draining = chunkStartTime < nextNanoTime
    if (flush) {
      if (!draining) {
        flushed = true
        codec.queueInputBuffer(codec.dequeueInputBuffer(5000 * 100), 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
      }
    }
    return draining
  }

  /**
   * Drains the encoder. Returns when the loop stops or the encoder has finished.
   */
  private fun drainEncoder(loopThread: ThreadLoop) {
    while (loopThread.isRunning && !encoderFinished) {

      // Wait until the muxer has started once the track was added.
      if (!muxer.isStarted && trackIndex != -1) {
        Thread.sleep(1)
        continue
      }
      // Read before the dequeue: the end is requested once the last input is queued, and an
      // INFO_TRY_AGAIN_LATER from a dequeue that began earlier may predate that input's output.
      val ending = endRequested
      // Should not block and return if we are out of data
      val encoderStatus = codec.dequeueOutputBuffer(bufferInfo, 0)

      if (encoderStatus >= 0) {
        // Data from the encoder input stream
        val encodedData = outputBuffer[encoderStatus]
          ?: throw RuntimeException("EncoderOutputBuffer $encoderStatus was null.")

        val presentationTime = bufferInfo.presentationTimeUs

        if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0) {
          // The codec config data was pulled out and fed to the muxer when we got the INFO_OUTPUT_FORMAT_CHANGED
        } else if (bufferInfo.size != 0) {
          // We got some data from the encoder
          encodedData.position(bufferInfo.offset)
          // Restricts the buffer to the valid encoded bytes before handing it to the muxer.
          encodedData.limit(bufferInfo.offset + bufferInfo.size)
          muxer.writeSampleData(trackIndex, encodedData, bufferInfo)
        }
        // Mark the buffer as read
        codec.releaseOutputBuffer(encoderStatus, false)

        // End of stream is handled after the buffer is written and released, so the last data
        // reaches the muxer.
        if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
          encoderFinished = true
        }

      } else if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
        if (ending) {
          // Every frame was encoded
          loopThread.isRunning = false
        }
      } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
        // The encoder's output format is known now, add the track to the muxer. Should only be called once.
        trackIndex = muxer.addTrack(codec.codec.outputFormat)
      } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
        // This can be ignored.
      } else {
        Log.w("Encoder", "unexpected result from audioEncoder.dequeueOutputBuffer: $encoderStatus")
      }
    }
  }

  private fun getVideoSection(nextNanoTime: Long): MediaTimeline? {
    return videoSettings.getCompositionPartAt(nextNanoTime)
  }

  /**
   * Returns the cached reader for the source, releasing and replacing it when the source changed.
   */
  private fun getSectionSource(timelineSource: AudioSource): AudioSourceReader =
    sectionSourceCache.getValueFor({ it?.source == timelineSource }) { AudioSourceReader(timelineSource) }

  private fun releaseAll() {
    // The codec is stopped before it is released.
    codec.stop()
    codec.release()

    sectionSourceCache.clear()
    overlaySource?.release()
  }

  companion object {

    @JvmField
    var DEFAULT_SAMPLE_RATE = 44100

    /**
     * Default number of audio channels.
     */
    @JvmField
    var DEFAULT_CHANNEL_COUNT = 2

    /**
     * Default channel mask.
     */
    @JvmField
    var DEFAULT_CHANNEL_MASK = AudioFormat.CHANNEL_IN_STEREO
  }
}
