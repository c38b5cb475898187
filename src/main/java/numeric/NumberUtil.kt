package numeric

/**
 * Rounding conversions. Unlike kotlin.math's roundToInt they never throw: NaN gives 0.
 */
object NumberUtil {
  @JvmStatic fun roundToInt(value: Float) = Math.round(value)
  @JvmStatic fun roundToInt(value: Double) = Math.round(value).toInt()
  @JvmStatic fun roundToLong(value: Double) = Math.round(value)
  @JvmStatic fun ceilToInt(value: Float) = Math.ceil(value.toDouble()).toInt()
  @JvmStatic fun ceilToInt(value: Double) = Math.ceil(value).toInt()

  /** Drops the fraction: 2.9 gives 2. */
  @JvmStatic fun toLong(value: Float) = value.toLong()
}
