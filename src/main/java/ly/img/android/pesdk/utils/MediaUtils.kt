package ly.img.android.pesdk.utils

import android.media.MediaScannerConnection
import android.net.Uri
import ly.img.android.AppContext

object MediaUtils {
  /** Has the media scanner add a saved file to the gallery; a content Uri is already there. */
  @JvmStatic fun scanFile(uri: Uri) {
    if (uri.scheme == "file") MediaScannerConnection.scanFile(AppContext.context, arrayOf(uri.path), null, null)
  }
}
