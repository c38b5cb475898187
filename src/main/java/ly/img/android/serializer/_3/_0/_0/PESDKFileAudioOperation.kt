/*
 * Audio operation entry pairing a type tag, which starts as "audio", with a nested audio options
 * object; equality, hashing and the text form use exactly these two properties.
 */
package ly.img.android.serializer._3._0._0

import ly.img.android.serializer._3.type.Required

@Suppress("EXPERIMENTAL_FEATURE_WARNING", "CanBeVal", "PropertyName")
class PESDKFileAudioOperation : PESDKFileOperation() {

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is PESDKFileAudioOperation) return false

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
    return "PESDKFileAudioOperation(type='$type', options=$options)"
  }

  @Required override var type: String = "audio"
  /**
   * Created eagerly and non-null, so hashCode can call options.hashCode() without a null check.
   */
  @Required var options: PESDKFileAudioOptions = PESDKFileAudioOptions()
}
