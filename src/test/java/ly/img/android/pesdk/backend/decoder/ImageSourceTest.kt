/*
 * Checks ImageSource on a PNG file and on a Base64 JPEG, both 40 by 20 solid red images: their
 * reported size and format, and bitmaps decoded at full or requested size. Also checks that
 * ImageSourceView drops its drawable when given a null bitmap. Native graphics mode makes
 * Robolectric encode and decode real pixels.
 */
package ly.img.android.pesdk.backend.decoder

import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.util.Base64
import app.videoclip.ImageSize
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import ly.img.android.pesdk.ui.widgets.ImageSourceView
import java.io.ByteArrayOutputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageSourceTest {
    /**
     * Encodes a 40 by 20 bitmap filled with red at quality 100 in the given format.
     */
    private fun redImage(format: Bitmap.CompressFormat): ByteArray {
        val bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        return ByteArrayOutputStream().also { bitmap.compress(format, 100, it) }.toByteArray()
    }

    @Test
    fun fileGivesItsSizeFormatAndBitmapAtARequestedSize() {
        val file = File.createTempFile("image", ".png").apply { deleteOnExit() }
        file.writeBytes(redImage(Bitmap.CompressFormat.PNG))
        val source = ImageSource.create(Uri.fromFile(file))

        assertEquals(ImageSize(40, 20), source.size)
        assertEquals(ImageFileFormat.PNG, source.imageFormat)
        // Asked for 10 by 10, the 2:1 image comes back 10 by 5, so the aspect ratio is kept within
        // the requested bounds.
        val bitmap = source.getBitmap(10, 10)!!
        assertEquals(10, bitmap.width)
        assertEquals(5, bitmap.height)
        // (5, 2) lies inside the 10 by 5 result, and the scaled pixels stay pure red.
        assertEquals(Color.RED, bitmap.getPixel(5, 2))
    }

    @Test
    fun base64StringIsDecoded() {
        val source = ImageSource.createFromBase64String(
            Base64.encodeToString(redImage(Bitmap.CompressFormat.JPEG), Base64.DEFAULT)
        )

        assertEquals(ImageFileFormat.JPEG, source.imageFormat)
        val bitmap = source.bitmap!!
        assertEquals(40, bitmap.width)
        assertEquals(20, bitmap.height)
        val pixel = bitmap.getPixel(20, 10)
        // JPEG is lossy, so the red is checked within a margin rather than for equality.
        assertTrue(Color.red(pixel) > 240 && Color.green(pixel) < 16 && Color.blue(pixel) < 16)
    }

    @Test
    fun aNullBitmapClearsTheImageSourceView() {
        val view = ImageSourceView(RuntimeEnvironment.getApplication())
        view.setImageBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))
        view.setImageBitmap(null)
        assertNull(view.drawable)
    }
}
