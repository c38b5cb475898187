/*
 * Background-removal operation entry with no settings: its only property is a type tag starting as
 * "backgroundRemoval", and equality, hashing and the text form are all derived from that tag
 * alone.
 */
package ly.img.android.serializer._3._0._0

import ly.img.android.serializer._3.type.Required

@Suppress("EXPERIMENTAL_FEATURE_WARNING", "CanBeVal", "PropertyName")
class PESDKFileBackgroundRemovalOperation : PESDKFileOperation() {

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is PESDKFileBackgroundRemovalOperation) return false

    if (type != other.type) return false

    return true
  }

  override fun hashCode(): Int {
    return type.hashCode()
  }

  override fun toString(): String {
    return "PESDKFileBackgroundRemovalOperation(type='$type')"
  }

  @Required override var type: String = "backgroundRemoval"
}
