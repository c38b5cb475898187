package media

import android.net.Uri
import java.io.FileDescriptor
import java.io.FileNotFoundException
import java.io.OutputStream
import ly.img.android.c_2

class UriStreams {
    companion object {
        fun openOutputStream2(uri: Uri): OutputStream? =
            c_2.b().contentResolver.openOutputStream(uri)

        /**
         * Opens the descriptor in read-write mode and yields null when the resolver returns none.
         */
        @Throws(FileNotFoundException::class)
        fun openFileDescriptor2(uri: Uri): FileDescriptor? =
            c_2.b().contentResolver.openFileDescriptor(uri, "rw")?.fileDescriptor
    }
}
