/*
 * Brush sprite entry pairing a type tag, starting as "brush", with optional brush options;
 * equality, hashing and the text form use both properties.
 */
package ly.img.android.serializer._3._0._0

import ly.img.android.serializer._3.type.Required

@Suppress("EXPERIMENTAL_FEATURE_WARNING", "CanBeVal", "PropertyName")
class PESDKFileBrushSprite : PESDKFileSprite() {

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is PESDKFileBrushSprite) return false

    if (type != other.type) return false
    if (options != other.options) return false

    return true
  }

  override fun hashCode(): Int {
    var result = type.hashCode()
    // Null options hash as 0, so two sprites with equal tags and no options hash and compare
    // alike.
    result = 31 * result + (options?.hashCode() ?: 0)
    return result
  }

  override fun toString(): String {
    return "PESDKFileBrushSprite(type='$type', options=$options)"
  }

  @Required override var type: String = "brush"
  @Required var options: PESDKFileBrushOptions? = null
}
