package ly.img.android.pesdk.utils

import java.io.File

/**
 * Temporary files that parcelled settings refer to.
 */
object ParcelFileUtils {
  /** Where temporary files written while parcelling are gathered; null when none is wanted. */
  @Volatile var tempFileCollector: MutableSet<String>? = null
    @JvmStatic set

  @JvmStatic fun deleteFiles(paths: Set<String>) {
    paths.forEach { File(it).delete() }
  }
}
