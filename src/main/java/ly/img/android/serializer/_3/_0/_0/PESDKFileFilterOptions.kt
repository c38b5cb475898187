/*
 * Filter settings implementing the operation Options interface: a required identifier plus an
 * intensity starting at 1, both used by equality, hashing and the text form.
 */
package ly.img.android.serializer._3._0._0

import ly.img.android.serializer._3.type.Required

@Suppress("EXPERIMENTAL_FEATURE_WARNING", "CanBeVal", "PropertyName")
class PESDKFileFilterOptions : PESDKFileOperation.Options {

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is PESDKFileFilterOptions) return false

    if (identifier != other.identifier) return false
    if (intensity != other.intensity) return false

    return true
  }

  override fun hashCode(): Int {
    var result = identifier.hashCode()
    result = 31 * result + intensity.hashCode()
    return result
  }

  override fun toString(): String {
    return "PESDKFileFilterOptions(identifier='$identifier', intensity=$intensity)"
  }

  /**
   * No default value, so equals, hashCode and toString throw until it is assigned.
   */
  lateinit var identifier: String
  @Required var intensity: Float = 1f
}
