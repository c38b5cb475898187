package ly.img.android.pesdk.utils

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import ly.img.android.AppContext
import ly.img.android.pesdk.backend.model.constant.ExportFormat
import support.PermissionRequest
import java.io.File

object MediaUtils {
  /** Has the media scanner add a saved file to the gallery; a content Uri is already there. */
  @JvmStatic fun scanFile(uri: Uri) {
    if (uri.scheme == "file") MediaScannerConnection.scanFile(AppContext.context, arrayOf(uri.path), null, null)
  }

  /**
   * Makes a gallery entry for a file of [format] named [fileName] in the folder [directory] of the
   * pictures (or movies), and hands its Uri to [callback], or null when none could be made.
   */
  @JvmStatic fun saveToGallery(activity: Activity, format: ExportFormat, directory: String, fileName: String, callback: (Uri?) -> Unit) {
    val video = format == ExportFormat.VIDEO_MP4
    val mediaFolder = if (video) Environment.DIRECTORY_MOVIES else Environment.DIRECTORY_PICTURES
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
      // Before scoped storage the file goes into the public folder, which needs the storage permission.
      PermissionRequest.getPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, object : PermissionRequest.Response {
        override fun permissionGranted() {
          val folder = File(Environment.getExternalStoragePublicDirectory(mediaFolder), directory)
          callback(Uri.fromFile(File(folder.apply { mkdirs() }, fileName + format.extension)))
        }

        override fun permissionDenied() = callback(null)
      })
      return
    }
    val values = ContentValues().apply {
      put(MediaStore.MediaColumns.DISPLAY_NAME, fileName + format.extension)
      put(MediaStore.MediaColumns.MIME_TYPE, if (video) "video/mp4" else if (format == ExportFormat.IMAGE_PNG) "image/png" else "image/jpeg")
      put(MediaStore.MediaColumns.RELATIVE_PATH, "$mediaFolder/$directory")
    }
    val collection = if (video) MediaStore.Video.Media.EXTERNAL_CONTENT_URI else MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    callback(activity.contentResolver.insert(collection, values))
  }
}
