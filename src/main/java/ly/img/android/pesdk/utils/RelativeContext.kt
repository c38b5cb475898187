package ly.img.android.pesdk.utils

import android.graphics.Rect

/**
 * Converts between absolute coordinates and coordinates relative to [rect]: a relative x or y is
 * 0 at the rect's left or top and 1 at its right or bottom, and a relative size is a fraction of
 * the rect's longer side.
 */
class RelativeContext(rect: Rect) {
  private val left = rect.left.toDouble()
  private val top = rect.top.toDouble()
  private val width = rect.width().toDouble()
  private val height = rect.height().toDouble()
  private val base = maxOf(width, height)

  fun toAbsoluteX(x: Double) = left + x * width
  fun toAbsoluteY(y: Double) = top + y * height
  fun toAbsoluteSize(size: Double) = size * base

  /** Maps an x, y pair into a new array. */
  fun toAbsolute(point: FloatArray) = floatArrayOf(toAbsoluteX(point[0].toDouble()).toFloat(), toAbsoluteY(point[1].toDouble()).toFloat())

  fun toRelativeX(x: Float) = (x - left) / width
  fun toRelativeY(y: Float) = (y - top) / height
  fun toRelativeSize(size: Double) = size / base

  /** Maps an x, y pair into a new array. */
  fun toRelative(point: FloatArray) = floatArrayOf(toRelativeX(point[0]).toFloat(), toRelativeY(point[1]).toFloat())
}
