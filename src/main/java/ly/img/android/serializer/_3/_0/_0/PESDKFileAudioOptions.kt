/*
 * Audio options holding a clip array and a volume balance; equals compares the clips element by
 * element in order, and Arrays.hashCode keeps hashing consistent with that.
 */
package ly.img.android.serializer._3._0._0

import java.util.Arrays

@Suppress("CanBeVal", "PropertyName")
class PESDKFileAudioOptions {

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is PESDKFileAudioOptions) return false

    if (!Arrays.equals(clips, other.clips)) return false
    if (volumeBalance != other.volumeBalance) return false

    return true
  }

  override fun hashCode(): Int {
    var result = Arrays.hashCode(clips)
    result = 31 * result + volumeBalance.hashCode()
    return result
  }

  /**
   * Reading it while unassigned throws, so set it before equals or hashCode runs.
   */
  lateinit var clips: Array<PESDKFileAudioClip>
  var volumeBalance: Float = 0.0f
}
