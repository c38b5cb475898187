package ly.img.android.pesdk.utils

import kotlin.math.roundToLong

/**
 * Numeric helpers shared by the settings, the layers and the audio code.
 */
object MathUtils {
  /**
   * Limits [value] to [min]..[max]. A range with min above max gives min for values below it and
   * max for values above it, and never throws.
   */
  @JvmStatic fun clamp(value: Int, min: Int, max: Int) = if (value < min) min else if (value > max) max else value
  @JvmStatic fun clamp(value: Long, min: Long, max: Long) = if (value < min) min else if (value > max) max else value
  @JvmStatic fun clamp(value: Float, min: Float, max: Float) = if (value < min) min else if (value > max) max else value
  @JvmStatic fun clamp(value: Double, min: Double, max: Double) = if (value < min) min else if (value > max) max else value

  /**
   * Rounds [value] to the nearest multiple of step / divisor, e.g. quantize(11610, 1_024_000_000,
   * 88200) snaps to the grid of 11609.977 µs.
   */
  @JvmStatic fun quantize(value: Long, step: Long, divisor: Int): Long =
    ((value.toDouble() * divisor / step).roundToLong() * step.toDouble() / divisor).roundToLong()
}
