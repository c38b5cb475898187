/*
 * Brush settings record with an optional identifier, a required color, a size and a hardness, all
 * four used by equality, hashing and the text form.
 */
package ly.img.android.serializer._3._0._0

import ly.img.android.serializer._3.type.Required

@Suppress("EXPERIMENTAL_FEATURE_WARNING", "CanBeVal")
class PESDKFileBrushFace {

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is PESDKFileBrushFace) return false

    if (identifier != other.identifier) return false
    if (color != other.color) return false
    if (size != other.size) return false
    if (hardness != other.hardness) return false

    return true
  }

  override fun hashCode(): Int {
    // A null identifier hashes as 0, matching equals, where two null identifiers count as equal.
    var result = identifier?.hashCode() ?: 0
    result = 31 * result + color.hashCode()
    result = 31 * result + size.hashCode()
    result = 31 * result + hardness.hashCode()
    return result
  }

  override fun toString(): String {
    return "PESDKFileBrushFace(identifier=$identifier, color=$color, size=$size, hardness=$hardness)"
  }

  var identifier: String? = null
  /**
   * Has no default, so equals, hashCode and toString throw until it is assigned.
   */
  lateinit var color: PESDKFileSuperColor
  @Required var size: Double = 0.01
  var hardness: Double = 1.0
}
