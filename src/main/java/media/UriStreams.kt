/*
 * Opens streams for content URIs through the app-wide context's ContentResolver. File descriptors
 * are opened in read-write ("rw") mode.
 */
package media

import android.net.Uri
import android.os.ParcelFileDescriptor
import java.io.FileNotFoundException
import java.io.OutputStream
import ly.img.android.AppContext

class UriStreams {
    companion object {
        fun openOutputStream(uri: Uri): OutputStream? =
            AppContext.context.contentResolver.openOutputStream(uri)

        @Throws(FileNotFoundException::class)
        fun openFileDescriptor(uri: Uri): ParcelFileDescriptor? =
            AppContext.context.contentResolver.openFileDescriptor(uri, "rw")
    }
}
