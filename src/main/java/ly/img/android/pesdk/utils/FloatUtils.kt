package ly.img.android.pesdk.utils

/**
 * Floating point helpers.
 */
object FloatUtils {
  /**
   * Maps [value] linearly from inStart..inEnd to outStart..outEnd, without clamping.
   */
  @JvmStatic fun interpolate(value: Double, inStart: Number, inEnd: Number, outStart: Number, outEnd: Number): Double {
    val inFrom = inStart.toDouble()
    val outFrom = outStart.toDouble()
    return outFrom + (value - inFrom) * (outEnd.toDouble() - outFrom) / (inEnd.toDouble() - inFrom)
  }

  /**
   * Brings an angle in degrees into 0 (inclusive) ..360 (exclusive): -90 gives 270, 450 gives 90.
   */
  @JvmStatic fun normalizeAngle(angle: Float): Float = ((angle % 360f) + 360f) % 360f
}
