package ly.img.android.pesdk.utils

/**
 * Points on the line through a segment given as x1, y1, x2, y2 (the first four values).
 */
object LineUtils {
  /** The x where the line reaches [y]; the segment's x1 for a horizontal one. */
  @JvmStatic fun xAtY(segment: FloatArray, y: Float): Float {
    val (x1, y1, x2, y2) = segment
    return if (y1 == y2) x1 else x1 + (y - y1) * (x2 - x1) / (y2 - y1)
  }

  /** The y where the line reaches [x]; the segment's y1 for a vertical one. */
  @JvmStatic fun yAtX(segment: FloatArray, x: Float): Float {
    val (x1, y1, x2, y2) = segment
    return if (x1 == x2) y1 else y1 + (x - x1) * (y2 - y1) / (x2 - x1)
  }
}
