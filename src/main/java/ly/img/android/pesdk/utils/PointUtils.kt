package ly.img.android.pesdk.utils

import kotlin.math.atan2
import kotlin.math.hypot

/**
 * Distance and direction from a point (x1, y1) to a point (x2, y2).
 */
object PointUtils {
  @JvmStatic fun distance(x1: Float, y1: Float, x2: Float, y2: Float) = hypot(x2 - x1, y2 - y1)

  /** In degrees, clockwise on screen from the x axis: (0, 0) to (0, 1) gives 90. */
  @JvmStatic fun angle(x1: Float, y1: Float, x2: Float, y2: Float) = Math.toDegrees(atan2(y2 - y1, x2 - x1).toDouble()).toFloat()
}
