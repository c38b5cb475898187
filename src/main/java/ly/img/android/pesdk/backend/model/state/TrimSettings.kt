/*
 * Stores a video trim range as raw nanosecond values and returns clamped views of them. The clamps
 * use the video duration from VideoState and the minimal and maximum trim lengths. The public
 * getters recompute their clamps on every read, so a change to the limits or the duration changes
 * the result without rewriting storage. Setters clamp on write unless end-frame shifting is
 * enabled or the duration is not known yet, in which case values are stored as given. Reading
 * clampedEndTime can itself write the
 * end time when a maximum length is set.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.Event
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.utils.MathUtils
import ly.img.android.pesdk.utils.TimeConverter
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlin.math.min

/**
 * Settings for trimming a video.
 */
open class TrimSettings : ImglySettings {

  /**
   * Force trim mode
   */
  enum class ForceTrim {
    ALWAYS,
    SILENT,
    IF_NEEDED,
  }

  /**
   * Force trim mode
   */
  var forceTrimMode: ForceTrim by ValueProperty<ForceTrim>(
    ForceTrim.SILENT, ForceTrim::class.java, RevertStrategy.NONE, true, arrayOf<String>(), Event.TRIM, null, null, null, null
  )

  /**
   * Whether the video is muted
   */
  var isMuted: Boolean by ValueProperty<Boolean>(
    false, Boolean::class.javaObjectType, RevertStrategy.NONE, true, arrayOf("TrimSettings.MUTE_STATE"), null, null, null, null, null
  )

  /**
   * When set, trim times are stored without being clamped to the length limits
   */
  private var allowEndFrameShiftingValue: Boolean by ValueProperty<Boolean>(
    false, Boolean::class.javaObjectType, RevertStrategy.NONE, true, arrayOf("TrimSettings.MUTE_STATE"), null, null, null, null, null
  )

  /**
   * The trim start time of the video in nanoseconds
   */
  private var startTimeValue: Long by ValueProperty<Long>(
    0L, Long::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("TrimSettings.START_TIME"), Event.TRIM, null, null, null, null
  )

  /**
   * The trim end time of the video in nanoseconds
   */
  private var endTimeValue: Long by ValueProperty<Long>(
    -1L, Long::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("TrimSettings.END_TIME"), Event.TRIM, null, null, null, null
  )

  /**
   * The minimal video length in nanoseconds of the final video
   */
  private var minimalVideoLengthValue: Long by ValueProperty<Long>(
    500_000_000L, Long::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("TrimSettings.MIN_TIME"), Event.TRIM, null, null, null, null
  )

  /**
   * The maximum video length in nanoseconds of the final video
   */
  private var maximumVideoLengthInNanosecondsValue: Long by ValueProperty<Long>(
    -1L, Long::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("TrimSettings.MAX_TIME"), Event.TRIM, null, null, null, null
  )

  /**
   * Delegates with a null parcel, so the superclass builds the default state instead of restoring
   * it.
   */
  constructor() : this(null)

  constructor(parcel: Parcel?) : super(parcel)

  /**
   * {@inheritDoc}
   */
  final override fun isFeatureAllowed(event: Event?): Boolean {
    // A null event counts as allowed; any other event depends on hasFeature.
    return if (event != null) hasEvent(event) else true
  }

  /**
   * The trim end time, or the video duration if no positive end is set.
   */
  val endTime: Long
    get() = clampedEndTime.takeIf { it > 0 }
      ?: getSettings(VideoState::class.java).videoDuration

  /**
   * Clamped time of the current trim end.
   */
  val clampedEndTime: Long
    get() {
      // Fall back to an unlimited length when the video length is not greater than 1
      val videoLength = videoLength.takeIf { it > 1 } ?: Long.MAX_VALUE
      // Get the raw stored trim start
      val trimStart = startTimeValue
      // Get the raw stored trim end, if trim end is not positive the end is the video end
      var nonClampedTrimEnd = endTimeValue
      // A non-positive stored end means "until the video ends", e.g. -1 with a 10 s video resolves
      // to 10 s.
      if (nonClampedTrimEnd <= 0) {
        // This uses the raw duration, not the local fallback, so a duration of 0 or 1 is used as
        // the end here.
        nonClampedTrimEnd = this.videoLength
        // Store the end when a maximum video length is set
        if (maximumVideoLengthInNanosecondsValue != -1L) {
          // Reading this getter persists the resolved end through setEndTime, which applies its
          // own clamp, so later reads find a positive stored value.
          setEndTime(nonClampedTrimEnd)
        }
      }
      // The min is either the video length or the start + minimal trim length
      val min = min(minimalVideoLength + trimStart, videoLength)
      // The max is either the video length or the start + maximum trim length
      val max = min(trimStart + maximumTrimLength, videoLength)
      // return the trim end that is clamped between min and max
      return MathUtils.clamp(nonClampedTrimEnd, min, max)
    }

  /**
   * The trim length that is settable by #setMaximumVideoLength(long)
   * If no length is set the total video length will routed back.
   *
   * Clamped between the minimal video length and the video length.
   */
  val maximumTrimLength: Long
    get() {
      // Reads the delegated property once into a local so the check and the clamp use the same
      // value.
      val maximumVideoLengthInNanosecondsValue = maximumVideoLengthInNanosecondsValue
      // With a 20 s maximum and a 10 s video the result is 10 s; with no maximum (-1) it is the
      // video length.
      return if (maximumVideoLengthInNanosecondsValue > 0) {
        MathUtils.clamp(
          maximumVideoLengthInNanosecondsValue,
          minimalVideoLengthValue,
          videoLength
        )
      } else videoLength
    }

  /**
   * Get the min value that is settable by setMinimalVideoLength(long)
   */
  val minimalVideoLength: Long
    get() = minimalVideoLengthValue

  /**
   * The trim start time.
   */
  var startTime: Long
    set(value) {
      var start = value
      // With shifting enabled, or before the duration is known, the start is stored unclamped; the
      // getter still clamps it on read.
      if (!allowEndFrameShiftingValue && videoLength > 1) {
        val end = clampedEndTime
        // The start must leave between minimalVideoLength and maximumTrimLength before the end,
        // floored at 0. For example, an end of 7 s, a 5 s maximum and a 0.5 s minimum allow 2 s to
        // 6.5 s.
        start = MathUtils.clamp(
          start,
          max(end - maximumTrimLength, 0),
          max(end - minimalVideoLength, 0)
        )
      }
      startTimeValue = start
    }
    /**
     * Clamped time of the current trim start.
     */
    get() {
      // The same window is applied on every read, so the returned start can differ from the stored
      // one after the end or the limits change.
      val end = clampedEndTime
      return MathUtils.clamp(
        startTimeValue,
        max(end - maximumTrimLength, 0),
        max(end - minimalVideoLength, 0)
      )
    }

  /**
   * Length of the trimmed video
   */
  val trimLength: Long
    get() = endTime - startTime

  /**
   * Get the length of the video in nanosecond unit
   */
  val videoLength: Long
    get() = getSettings(VideoState::class.java).videoDuration

  /**
   * Set the trim end time
   */
  fun setEndTime(endTime: Long) {
    // Non-positive values bypass clamping because they act as the "video end" marker; the equality
    // check skips a redundant write.
    if (endTime <= 0 || videoLength <= 1) {
      // Non-positive values, and any value before the duration is known, are stored as they are
      if (endTimeValue != endTime) {
        endTimeValue = endTime
      }
    } else if (allowEndFrameShiftingValue) {
      // Freezes the currently clamped start into storage before the end moves, so the start does
      // not shift when the new end changes its clamp window.
      startTimeValue = startTime
      endTimeValue = endTime
    } else {
      val startTime = startTimeValue
      // Only a negative duration is treated as unlimited here, while clampedEndTime also treats
      // durations of 0 and 1 as unlimited.
      val videoLength = videoLength.takeIf { it >= 0 } ?: Long.MAX_VALUE
      // The end is clamped relative to the raw stored start. For example, with a start of 2 s, a
      // 0.5 s minimum, a 5 s maximum and a 10 s video, the end falls between 2.5 s and 7 s.
      endTimeValue = MathUtils.clamp(
        endTime,
        min(minimalVideoLength + startTime, videoLength),
        min(startTime + maximumTrimLength, videoLength)
      )
    }
  }

  /**
   * Restricts the length of the recording to the specified time.
   *
   * @param recordTime The non static time of recording
   * @param unit       The time unit
   */
  fun setMaximumVideoLength(recordTime: Long, unit: TimeUnit) {
    // Normalizes to nanoseconds, the unit of all stored values.
    setMaximumVideoLength(TimeConverter.convert(recordTime, unit, TimeUnit.NANOSECONDS))
  }

  /**
   * @see TrimSettings.setMaximumVideoLength
   */
  fun setMaximumVideoLength(recordTimeNanoSeconds: Long) {
    // Any negative input stores -1, meaning no maximum. Other inputs are raised to at least 0.5 s,
    // so 0 becomes 500,000,000.
    maximumVideoLengthInNanosecondsValue = if (recordTimeNanoSeconds < 0) -1 else max(recordTimeNanoSeconds, 500_000_000)
  }

  /**
   * @see TrimSettings.setMinimalVideoLength
   */
  fun setMinimalVideoLength(recordTimeNanoSeconds: Long) {
    // Inputs below 0.5 s are raised to it, e.g. 100 ms is stored as 500 ms.
    minimalVideoLengthValue = max(recordTimeNanoSeconds, 500_000_000)
  }

  /**
   * Sets the minimal length of the trimmed video.
   *
   * @param recordTime The minimal length
   * @param unit       The time unit of recordTime
   */
  fun setMinimalVideoLength(recordTime: Long, unit: TimeUnit) {
    setMinimalVideoLength(TimeConverter.convert(recordTime, unit, TimeUnit.NANOSECONDS))
  }

  /**
   * Makes the superclass clone public on this type.
   */
  public override fun clone(): Any {
    return super.clone()
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<TrimSettings> = object : Parcelable.Creator<TrimSettings> {
      override fun createFromParcel(source: Parcel) = TrimSettings(source)
      override fun newArray(size: Int) = arrayOfNulls<TrimSettings>(size)
    }
  }
}
