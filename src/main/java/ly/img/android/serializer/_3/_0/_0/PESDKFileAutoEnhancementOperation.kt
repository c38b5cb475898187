/*
 * Auto-enhancement operation entry whose identity rests only on its type tag, which starts as
 * "autoEnhancement"; it carries no settings of its own.
 */
package ly.img.android.serializer._3._0._0

import ly.img.android.serializer._3.type.Required

@Suppress("EXPERIMENTAL_FEATURE_WARNING", "CanBeVal", "PropertyName")
class PESDKFileAutoEnhancementOperation : PESDKFileOperation() {

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is PESDKFileAutoEnhancementOperation) return false

    // Only the type tag is compared; options takes no part in equality or hashing.
    if (type != other.type) return false

    return true
  }

  override fun hashCode(): Int {
    return type.hashCode()
  }

  override fun toString(): String {
    return "PESDKFileAutoEnhancementOperation(type='$type')"
  }

  @Required override var type: String = "autoEnhancement"

  // Always yields a fresh empty options object; assigned values are ignored.
  @Required var options: PESDKFileOperation.Options
    get() = object : PESDKFileOperation.Options {}
    set(value) {}
}
