/*
 * Holds a float width and height that are compared by value on both, with an aspect ratio
 * recomputed on each read.
 */
package text.design

import app.videoclip.ImageSize

class SizeValue(val width: Float, var height: Float) {

  /**
   * Float division: zero gives NaN, and a zero height with nonzero width gives infinity.
   */
  val aspectRatio
    get() = width / height

  constructor(size: ImageSize) : this(size.width.toFloat(), size.height.toFloat())

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false
    other as SizeValue
    if (width != other.width) return false
    return height == other.height
  }

  override fun hashCode(): Int = width.hashCode() * 31 + height.hashCode()

  override fun toString(): String = "SizeValue{ width=$width, height=$height }"

  companion object {
    val zero = SizeValue(0f, 0f)
  }
}
