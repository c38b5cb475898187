/*
 * Brush options wrapping an array of paths; equality, hashing and the text form all work on the
 * array's elements in order rather than on the array reference.
 */
package ly.img.android.serializer._3._0._0

import java.util.Arrays

@Suppress("CanBeVal", "PropertyName")
class PESDKFileBrushOptions {

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is PESDKFileBrushOptions) return false

    if (!Arrays.equals(paths, other.paths)) return false

    return true
  }

  override fun hashCode(): Int {
    return Arrays.hashCode(paths)
  }

  override fun toString(): String {
    return "PESDKFileBrushOptions(paths=${Arrays.toString(paths)})"
  }

  lateinit var paths: Array<PESDKFilePath>
}
