/*
 * Checks that the export stack lists RoxWatermarkOperation, then places an 80 x 40 logo at the
 * bottom right of a 1000 x 1000 export. The operation is bound to a state handler built with the
 * watermark settings. Its private sourceSize field and computeWatermarkRect method are reached by
 * reflection.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.graphics.Bitmap
import android.net.Uri
import geometry.FloatRect
import geometry.TransformSource
import ly.img.android.OperationStacks
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.WatermarkSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The watermark that the caller sets is drawn over the output by the chain's watermark operation. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RoxWatermarkOperationTest {
    @Test
    fun aLogoAtTheBottomRightFillsABoxOfItsRelativeSizeInsetByItsMargin() {
        assertTrue(RoxWatermarkOperation::class.java.name in OperationStacks.exportStack)
        val logo = File.createTempFile("logo", ".png").apply { deleteOnExit() }
        logo.outputStream().use { Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val stateHandler = StateHandler(RuntimeEnvironment.getApplication(), SettingsList().apply {
            getOrCreateSettings(WatermarkSettings::class.java).apply {
                imageSource = ImageSource.create(Uri.fromFile(logo))
                position = WatermarkSettings.Position.BOTTOM_RIGHT
                relativeSize = 0.2f
                margin = 0.05f
            }
        })
        // initStateHandler binds the operation to the handler whose WatermarkSettings it reads.
        val operation = RoxWatermarkOperation().apply { initStateHandler(stateHandler) }
        // The renderer reads the logo's size (2:1) before the watermark is placed.
        RoxWatermarkOperation::class.java.getDeclaredField("sourceSize").apply { isAccessible = true }
            .set(operation, stateHandler[WatermarkSettings::class].imageSource!!.size)

        // The export is square, so the relative size and the margin give the same pixels on both
        // axes.
        val export = FloatRect.obtain(0f, 0f, 1000f, 1000f)
        val pool = TransformSource.obtain()
        // Right and bottom are 1000 - 50 = 950, and the box's left is 950 - 200 = 750. The logo is
        // 200 wide and 100 high, so its top is 950 - 100 = 850.
        val placed = RoxWatermarkOperation::class.java.getDeclaredMethod("computeWatermarkRect", FloatRect::class.java, TransformSource::class.java)
            .apply { isAccessible = true }.invoke(operation, export, pool) as FloatRect

        // A 200-pixel box whose corner is 50 pixels from the export's; the 2:1 logo fills its width.
        assertEquals(listOf(750f, 850f, 950f, 950f), listOf(placed.left, placed.top, placed.right, placed.bottom))
        // The TransformSource came from a pool and goes back to it.
        pool.recycle()
    }
}
