package colors

import androidx.core.graphics.ColorUtils

/**
 * Colour measures, through androidx's ColorUtils.
 */
object ColorMetrics {
  /**
   * Relative luminance of a colour, from 0 (black) to 1 (white).
   */
  @JvmStatic
  fun luminance(color: Int) = ColorUtils.calculateLuminance(color)
}
