/*
 * Size record whose width and height only seed the mutable x and y; x and y alone drive equality,
 * hashing, max and the text form, so later changes to them leave width and height untouched.
 */
package ly.img.android.serializer._3._0._0

import ly.img.android.serializer._3.type.Required

@Suppress("EXPERIMENTAL_FEATURE_WARNING")
class PESDKFileDimensions(val width: Double = 1.0, val height: Double = 1.0) {

  @Required var x: Double = width
  @Required var y: Double = height

  val max
    get() = Math.max(x, y)

  /**
   * With no arguments both values become 0.0, unlike the 1.0 defaults of the primary constructor.
   */
  constructor() : this(0.0, 0.0)
  constructor(width: Int, height: Int) : this(width.toDouble(), height.toDouble())
  constructor(width: Float, height: Float) : this(width.toDouble(), height.toDouble())

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is PESDKFileDimensions) return false

    if (x != other.x) return false
    if (y != other.y) return false

    return true
  }

  override fun hashCode(): Int {
    var result = x.hashCode()
    result = 31 * result + y.hashCode()
    return result
  }

  override fun toString(): String {
    return "PESDKFileDimensions(width=$x, height=$y)"
  }
}
