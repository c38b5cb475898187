/*
 * Decodes an audio source on demand into a cache of short-sample pages keyed by start time in
 * nanoseconds, then resamples those pages and maps their channels into caller buffers. readSamples
 * works out the time span a buffer covers, calls prefetch to decode any stretch the cache is
 * missing, then copies from the cache under the read lock. prefetch holds the decoder lock for all
 * seeking and pulling, and takes the write lock only to insert each decoded page. PageCache evicts
 * the page farthest from each new insert into a free list, and later pulls can hand that page's
 * sample array back to the decoder. AudioPage turns a time into a fractional frame index and reads
 * each channel through its own interpolator.
 */
package ly.img.android.pesdk.utils

import app.util.floorValue
import app.util.maxLong
import geometry.Releasable
import interpolation.Interpolator
import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.decoder.audio.NativeAudioDecoder
import ly.img.android.pesdk.utils.TimeConverter.convert
import media.AudioMixer
import numeric.NumberUtil
import timeline.TimeRange
import timeline.createTimeRange
import java.util.LinkedList
import java.util.TreeMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.withLock
import kotlin.concurrent.write
import kotlin.math.abs
import kotlin.math.ceil

/**
 * Decodes an [AudioSource] and serves its samples from a cache of decoded pages.
 */
class AudioSourceReader(val source: AudioSource) : Releasable {

  /**
   * When the decoder rejects the source, decoder stays null: prefetch then returns at once and
   * readSamples writes silence.
   */
  private val decoder: NativeAudioDecoder? = try {
    NativeAudioDecoder(source)
  } catch (e: NativeAudioDecoder.InvalidAudioSource) {
    null
  }

  /**
   * Fair lock around every seek, pull and release of the decoder. The pull callback takes
   * readWriteLock while this lock is held, so the order is always this lock first.
   */
  private val lock = ReentrantLock(true)
  private val readWriteLock = ReentrantReadWriteLock(true)

  /**
   * Compares the decoder's channel count with the existing PageCache's count. create builds a
   * cache of that count, or of 0 channels when there is no decoder.
   */
  private val cache = ReleasableReference(
    needRenew = { decoder?.format?.channelCount != it.channelCountValue() },
    create = { PageCache(decoder?.format?.channelCount ?: 0) }
  )
  private val pageCache: PageCache
    get() = cache.value

  override fun release() {
    lock.withLock {
      decoder?.release()
    }

    // Free pages are kept here; only the keyed pages are dropped.
    readWriteLock.write {
      pageCache.clearPages()
    }
  }

  fun prefetch(startOfBuffer: Long, endOfBuffer: Long) {
    decoder ?: return
    // Finds how far the cache already covers the buffer without gaps. With pages covering 0..500
    // ms and a request for 200..800 ms, this gives 500_000_000, so fetching starts one nanosecond
    // later. A result of 0 means the start is not covered.
    val contiguous = readWriteLock.read {
      pageCache.findContiguousEnd(startOfBuffer, endOfBuffer)
    }

    val startFetch = maxLong(contiguous + 1, startOfBuffer)
    if (startFetch < endOfBuffer) {
      lock.withLock {
        val nextPullTime = decoder.nextPullTimeInNano
        // && binds tighter than ||, so the decoder seeks when startFetch is behind it, or when
        // startFetch is more than 2 s ahead and still inside the source duration. With the next
        // pull at 1 s, 2.5 s decodes straight through, while 3.5 s seeks.
        if (startFetch < nextPullTime
          || startFetch > nextPullTime + 2 * 1_000_000_000
          && decoder.format.durationInNanoseconds > startFetch
        ) {
          val convertedTimeToDecoderTime = decoder.remapSeekTime(startFetch)
          val decoderTime = convert(convertedTimeToDecoderTime, TimeUnit.NANOSECONDS, TimeUnit.MICROSECONDS)
          // The remapped time is converted to microseconds and clamped to zero before seeking.
          decoder.seekTo(maxLong(decoderTime, 0))
        }

        // Each pass pulls one chunk. The loop stops when the pull returns false or the decoder has
        // reached endOfBuffer.
        var fetchMore = true
        while (fetchMore) {
          // Set by the callback: whether the decoder is still before the end of the buffer.
          var beforeEnd = true
          // Offers the most recently evicted page's array for the decoder to fill. putPage reuses
          // the page object only if that same array comes back.
          val reusePage = readWriteLock.read { pageCache.takeFreePage() }
          val convertedStartOfBufferTime =
            convert(startOfBuffer - 1_000_000_000, TimeUnit.NANOSECONDS, TimeUnit.MICROSECONDS)
          fetchMore = decoder.pullNextShortData(convertedStartOfBufferTime, reuse = reusePage?.samples) { info, values ->
            val format = decoder.format
            val sampleRate = format.sampleRate
            val channelCount = format.channelCount
            val time = convert(info.presentationTimeUs, TimeUnit.MICROSECONDS, TimeUnit.NANOSECONDS)

            // Read after the call returns, so it reflects the decoder position after this chunk.
            // If the callback never runs, it stays true.
            beforeEnd = decoder.nextPullTimeInNano < endOfBuffer

            readWriteLock.write {
              pageCache.putPage(values, reusePage, sampleRate, channelCount, time)
            }
          } && beforeEnd
        }
      }
    }
  }

  /**
   * Always returns startTime plus the buffer's duration, even on failure. For 4410 shorts at 44100
   * Hz stereo that is 50_000_000 ns.
   */
  fun readSamples(buffer: ShortArray, startTime: Long, sampleRate: Int, channelCount: Int): Long {
    val endTime = startTime + bufferToNanos(buffer, sampleRate, channelCount)
    if (decoder != null) {
      try {
        prefetch(startTime, endTime)
        readWriteLock.read {
          pageCache.fillBuffer(buffer, startTime, sampleRate, channelCount)
        }
      } catch (e: Exception) {
        e.printStackTrace()
        buffer.fill(0)
      }
    } else {
      buffer.fill(0)
    }
    return endTime
  }

  /**
   * channelCount is the decoded channel count. It fixes the size of frame and which reducer is
   * chosen.
   */
  class PageCache(private val channelCount: Int, private val maxPageCount: Long = 50L) {
    private val pages = TreeMap<Long, AudioPage>()
    private val freePages = LinkedList<AudioPage>()

    private var sampleRate = 0
    private var channels = 0

    fun putPage(
      buffer: ShortArray,
      reusePage: AudioPage?,
      sampleRate: Int,
      channels: Int,
      startTime: Long
    ) {
      // A new sample rate or channel count discards the free pages, since their arrays were filled
      // in the old format.
      if (this.sampleRate != sampleRate || this.channels != channels) {
        freePages.clear()
        this.sampleRate = sampleRate
        this.channels = channels
      }
      // A reused page keeps its array but its contents changed, so its interpolators are reset.
      // Setting startTime also recomputes endTime and timeRange.
      val page = if (reusePage == null || reusePage.samples !== buffer) {
        AudioPage(buffer, sampleRate, channels, startTime)
      } else {
        reusePage.resetInterpolators()
        reusePage.startTime = startTime
        reusePage
      }

      // Evicts from whichever end is farther from the new start time. The check runs before
      // inserting, so up to maxPageCount + 1 pages remain afterwards.
      while (pages.size > maxPageCount) {
        val first = pages.firstEntry() ?: break
        val last = pages.lastEntry() ?: break
        val entry = (if (abs(first.key - startTime) > abs(last.key - startTime)) first else last)
        val removed = pages.remove(entry.key)
        removed ?: continue
        freePages.add(removed)
      }

      // A page with the same start time is replaced, and the replaced page is not added to the
      // free list.
      pages[startTime] = page
    }

    fun clearPages() {
      pages.clear()
    }

    /**
     * For each output frame, works out a time between startTime and endTime and reads one cached
     * frame at that time, or zeros if no page covers it. reducer then maps that frame into the
     * output's channel layout.
     */
    fun fillBuffer(buffer: ShortArray, startTime: Long, sampleRate: Int, channelCount: Int): Int {
      val frames = buffer.size / channelCount
      val endTime = startTime + bufferToNanos(buffer, sampleRate, channelCount)
      for (i in 0 until frames) {
        val time = FloatUtils.interpolate(i.toDouble(), 0.0, frames, startTime, endTime)

        val interpolated = fillFromPage(time, frame)
        if (!interpolated) {
          frame.fill(0)
        }

        val start = i * channelCount
        for (idx in 0 until channelCount) {
          buffer[start + idx] = reducer(idx, channelCount)
        }
      }
      return frames - 1
    }

    /**
     * The last page looked up. Consecutive frames inside it skip the map lookup.
     */
    private var currentPage: AudioPage? = null

    private fun fillFromPage(time: Double, samples: ShortArray): Boolean {
      // Page coverage is tested at the ceiling of the time, but the sample is read at the
      // fractional time.
      val timeCeil = ceil(time).toLong()
      var page: AudioPage? = null
      val curr = currentPage?.let {
        if (it.timeRange.start <= timeCeil && timeCeil <= it.timeRange.end) it else null
      }
      if (curr == null) {
        // On a miss, the floor page becomes currentPage even if it ends before timeCeil. It is
        // only read if its range covers timeCeil; otherwise the method returns false and the
        // caller writes silence.
        val floorPage = pages.floorValue(timeCeil)

        if (floorPage != null) {
          currentPage = floorPage
          if (floorPage.timeRange.start <= timeCeil && timeCeil <= floorPage.timeRange.end) {
            page = floorPage
          }
        }

        if (page == null) {
          return false
        }
      } else {
        page = curr
      }

      page.readSample(time, samples)

      return true
    }

    /**
     * Scratch frame of channelCount samples, overwritten for each output frame and read by
     * reducer.
     */
    private val frame = ShortArray(channelCount)

    // Maps the decoded frame of this cache's channel count to an output channel (index) of c channels.
    private val reducer: (Int, Int) -> Short = when (channelCount) {
      // Mono source: every output channel gets the one sample.
      1 -> { _: Int, _: Int -> frame[0] }
      // Stereo source. With 2 or 4 outputs, indexes 0 and 1 get left and right and index 3 gets
      // left. A third channel and mono outputs get the mix of both. Wider layouts put left/right
      // on 0/1 and 4/5 and the mix on 2, 3 and 6.
      2 -> { index: Int, c: Int ->
        when (c) {
          4, 2 -> when (index) {
            0 -> frame[0]
            1 -> frame[1]
            4 -> frame[1]
            3 -> frame[0]
            else -> 0
          }
          3 -> when (index) {
            0 -> frame[0]
            1 -> frame[1]
            2 -> frame.reduceAll()
            else -> 0
          }
          1 -> frame.reduceAll()
          else -> when (index) {
            0 -> frame[0]
            1 -> frame[1]
            4 -> frame[0]
            5 -> frame[1]
            2 -> frame.reduceAll()
            3 -> frame.reduceAll()
            6 -> frame.reduceAll()
            else -> 0
          }
        }
      }
      // Three-channel source: for two or four outputs, channel 2 is mixed into both the left and
      // right outputs.
      3 -> { index: Int, c: Int ->
        when (c) {
          1 -> frame.reduceAll()
          2 -> when (index) {
            0 -> frame[0].mix(frame[2])
            1 -> frame[1].mix(frame[2])
            else -> 0
          }
          3 -> frame[index]
          4 -> when (index) {
            0 -> frame[0].mix(frame[2])
            1 -> frame[1].mix(frame[2])
            3 -> frame[0]
            4 -> frame[1]
            else -> 0
          }
          else -> when (index) {
            0 -> frame[0]
            1 -> frame[1]
            2 -> frame[2]
            4 -> frame[0]
            5 -> frame[1]
            6 -> frame[2]
            3 -> frame.reduceAll()
            else -> 0
          }
        }
      }
      // Four-channel source: for narrower outputs, channel 0 is paired with 2 and channel 1 with
      // 3.
      4 -> { index: Int, c: Int ->
        when (c) {
          1 -> frame.reduceAll()
          2 -> when (index) {
            0 -> frame[0].mix(frame[2])
            1 -> frame[1].mix(frame[3])
            else -> 0
          }
          3 -> when (index) {
            0 -> frame[0].mix(frame[2])
            1 -> frame[1].mix(frame[3])
            2 -> frame[0].mix(frame[2]).mix(
              frame[1].mix(frame[3])
            )
            else -> 0
          }
          4 -> frame[index]
          else -> when (index) {
            0 -> frame[0]
            1 -> frame[1]
            3 -> frame.reduceAll()
            4 -> frame[2]
            2 -> frame[0].mix(frame[1])
            6 -> frame[2].mix(frame[3])
            5 -> frame[3]
            else -> 0
          }
        }
      }
      // Five-channel source: channel 0 is mixed with 3 and channel 1 with 4 for outputs of up to
      // three channels.
      5 -> { index: Int, c: Int ->
        when (c) {
          1 -> frame.reduceAll()
          2 -> when (index) {
            0 -> frame[0].mix(frame[3])
            1 -> frame[1].mix(frame[4])
            else -> 0
          }
          3 -> when (index) {
            0 -> frame[0].mix(frame[3])
            1 -> frame[1].mix(frame[4])
            2 -> frame[0].mix(frame[3]).mix(frame[1].mix(frame[4]))
            else -> 0
          }
          4 -> when (index) {
            0 -> frame[0]
            1 -> frame[1]
            3 -> frame[4]
            5 -> frame[5]
            else -> 0
          }
          else -> when (index) {
            0 -> frame[0]
            1 -> frame[1]
            2 -> frame[2]
            3 -> frame[3]
            4 -> frame[4]
            5 -> frame[5]
            else -> 0
          }
        }
      }
      else -> { index: Int, c: Int ->
        when (c) {
          // Six or more channels: channel 0 is paired with 4 and channel 1 with 5. Source channel
          // 6 is read only when there are at least seven channels.
          1 -> frame.reduceAll()
          2 -> when (index) {
            0 -> frame[0].mix(frame[4])
            1 -> frame[1].mix(frame[5])
            else -> 0
          }
          3 -> when (index) {
            0 -> frame[0].mix(frame[4])
            1 -> frame[1].mix(frame[5])
            2 -> frame[0].mix(frame[4]).mix(frame[1].mix(frame[5]))
            else -> 0
          }
          4 -> when (index) {
            0 -> frame[0]
            1 -> frame[1]
            3 -> frame[4]
            5 -> frame[5]
            else -> 0
          }
          else -> when (index) {
            0 -> frame[0]
            1 -> frame[1]
            2 -> frame[2]
            3 -> frame[3]
            4 -> frame[4]
            5 -> frame[5]
            6 -> {
              if (channelCount >= 7) {
                frame[6]
              } else 0
            }
            else -> 0
          }
        }
      }
    }
    /**
     * The mixer's result is narrowed back to Short.
     */
    private fun Short.mix(i: Short): Short = AudioMixer.mixSample(this, i).toShort()
    /**
     * Folds left to right, so three samples a, b, c give mix(mix(a, b), c). Throws on an empty
     * frame.
     */
    private fun ShortArray.reduceAll(): Short {
      if (isEmpty())
        throw UnsupportedOperationException("Empty array can't be reduced.")

      var accumulator = this[0]
      for (index in 1..lastIndex) {
        accumulator = accumulator.mix(this[index])
      }
      return accumulator
    }

    /**
     * Returns the most recently evicted page first, or null when the list is empty.
     */
    fun takeFreePage() = freePages.pollLast()

    /**
     * Follows pages while each next page starts no more than 1 ns after the current end. With
     * pages [0,100], [101,200] and [250,300], and start 50, the result is 200. The result can pass
     * endOfBuffer.
     */
    fun findContiguousEnd(startOfBuffer: Long, endOfBuffer: Long): Long {
      var page = pages.floorValue(startOfBuffer) ?: return 0L
      if (page.timeRange.start > startOfBuffer) return 0L

      var time = page.timeRange.end

      while (time < endOfBuffer) {
        val nextPage = pages.floorValue(time + 1) ?: break
        if (nextPage == page || time < nextPage.timeRange.start - 1) break

        page = nextPage
        time = page.timeRange.end
      }
      return time
    }

    fun channelCountValue() = channelCount
  }

  class AudioPage(
    val samples: ShortArray,
    private val sampleRate: Int,
    private val channels: Int,
    startTime: Long
  ) {
    var timeRange: TimeRange
      private set
    /**
     * The interpolators share one weights array of frameCount entries.
     */
    private val frameCount = samples.size / channels
    private val weights = FloatArray(frameCount)
    private var endTime =
      startTime + bufferToNanos(samples, sampleRate, channels)
    /**
     * Reuse keeps the same samples, so only the position moves and the duration stays the same.
     */
    var startTime = startTime
      set(value) {
        field = value
        endTime = value + bufferToNanos(samples, sampleRate, channels)
        timeRange = createTimeRange(value, endTime)
      }

    private val interpolators = Array(channels) { index ->
      Interpolator(samples, index, channels, weights)
    }

    /**
     * Maps a time inside the page to a fractional frame index and fills one value per entry of the
     * given array. That array must not have more entries than the page has interpolators.
     */
    fun readSample(time: Double, channels: ShortArray) {
      val index = FloatUtils.interpolate(time, startTime, endTime, 0.0, frameCount).toFloat()

      for (i in 0..channels.lastIndex) {
        channels[i] = interpolators[i].interpolate(index)
      }
    }

    /**
     * Must come after interpolators is declared, because initializers run in textual order.
     */
    init {
      timeRange = createTimeRange(startTime, endTime)
      resetInterpolators()
    }

    fun resetInterpolators() {
      interpolators.forEach { it.reset() }
    }
  }

  companion object SampleTiming {

    /**
     * sampleLength counts shorts across all channels. The value is rounded to whole microseconds,
     * then scaled to nanoseconds: 4410 shorts at 44100 Hz stereo give 50 000 µs, which is
     * 50_000_000 ns.
     */
    fun samplesToNanos(sampleLength: Int, sampleRate: Int, channelCount: Int): Long {
      return NumberUtil.roundToLong(
        sampleLength * (1000 * 1000.0) / (sampleRate * channelCount)
      ) * 1000L
    }

    fun bufferToNanos(buffer: ShortArray, sampleRate: Int, channelCount: Int): Long {
      return samplesToNanos(buffer.size, sampleRate, channelCount)
    }
  }
}
