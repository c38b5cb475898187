/*
 * Writes a blank 400 x 300 photo in a given format, points SaveSettings at a file Uri, runs
 * EditorSaveState's export and waits on the main looper for its callback. The header of the
 * written file is then decoded to check its MIME type and size, once for a PNG source and once for
 * a JPEG source.
 */
package ly.img.android.pesdk.backend.model.state

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import ly.img.android.pesdk.backend.model.constant.SaveLocation
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** Accepting exports the photo without a shown editor view: the save operation and its saver write the file. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditorSaveStateTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** Exports a 400 x 300 photo encoded as [format] to [target], as the editor's accept does; gives the result Uri. */
    private fun export(format: Bitmap.CompressFormat, target: File): Uri? {
        // The .img name carries no format, so the format is only in the file's bytes.
        val photo = File.createTempFile("photo", ".img").apply { deleteOnExit() }
        photo.outputStream().use { Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(format, 100, it) }
        val stateHandler = StateHandler(activity)
        stateHandler[LoadSettings::class].source = Uri.fromFile(photo)
        stateHandler[SaveSettings::class].apply {
            saveLocation = SaveLocation.USER_URI
            userUri = Uri.fromFile(target)
        }
        val saveState = stateHandler[EditorSaveState::class]
        var result: List<Uri?>? = null
        // result stays null until exportWithCallback calls back with the source and result Uris.
        // The loop below idles the main looper so that work posted to it runs.
        saveState.export(activity, {}) {
            saveState.exportWithCallback(activity) { _, sourceUri, resultUri -> result = listOf(sourceUri, resultUri) }
        }
        // 200 rounds of 50 ms is about 10 s; on time-out result is still null and the first
        // result!! throws.
        for (wait in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (result != null) break
            Thread.sleep(50)
        }
        assertEquals(Uri.fromFile(photo), result!![0])
        assertEquals(saveState.resultUri, result!![1])
        return result!![1]
    }

    @Test
    fun exportWritesThePhotoAtItsSizeWhereTheSaveSettingsSayInTheSourcesFormat() {
        // The unique temp name is deleted and made again as a folder that holds both results.
        val folder = File.createTempFile("export", "").apply { delete(); mkdir(); deleteOnExit() }
        val png = File(folder, "result.png")
        assertEquals(Uri.fromFile(png), export(Bitmap.CompressFormat.PNG, png))
        // inJustDecodeBounds fills outMimeType, outWidth and outHeight from the header without
        // decoding pixels. The same options are reused for the JPEG, and decodeFile overwrites
        // these fields.
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(png.path, options)
        assertEquals(listOf("image/png", 400, 300), listOf(options.outMimeType, options.outWidth, options.outHeight))

        val jpeg = File(folder, "result.jpg")
        export(Bitmap.CompressFormat.JPEG, jpeg)
        BitmapFactory.decodeFile(jpeg.path, options)
        assertEquals(listOf("image/jpeg", 400, 300), listOf(options.outMimeType, options.outWidth, options.outHeight))
    }
}
