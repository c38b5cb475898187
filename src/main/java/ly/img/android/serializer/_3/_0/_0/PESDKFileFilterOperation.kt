/*
 * Filter operation entry pairing a type tag, starting as "filter", with a nested filter options
 * object; equality, hashing and the text form use exactly these two properties.
 */
package ly.img.android.serializer._3._0._0

import ly.img.android.serializer._3.type.Required

@Suppress("EXPERIMENTAL_FEATURE_WARNING", "CanBeVal", "PropertyName")
class PESDKFileFilterOperation : PESDKFileOperation() {

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is PESDKFileFilterOperation) return false

    if (type != other.type) return false
    if (options != other.options) return false

    return true
  }

  override fun hashCode(): Int {
    var result = type.hashCode()
    result = 31 * result + options.hashCode()
    return result
  }

  override fun toString(): String {
    return "PESDKFileFilterOperation(type='$type', options=$options)"
  }

  @Required override var type: String = "filter"
  /**
   * Created eagerly and non-null; its identifier must still be assigned before this entry is
   * compared or hashed.
   */
  @Required var options: PESDKFileFilterOptions = PESDKFileFilterOptions()
}
