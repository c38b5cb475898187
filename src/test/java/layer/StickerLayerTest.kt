/*
 * Loads a 400 by 300 photo, adds an image sticker layer, drives it with synthetic touch gestures
 * and reads the sticker's normalized position back from its settings. A separate test calls
 * SpriteSnapGuides.snapRotation directly. Each test instance has its own StateHandler.
 * StickerLayer.rotationThreshold is set on the class, so its value outlasts the test that sets it.
 */
package layer

import android.graphics.Bitmap
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import app.model.Sticker
import geometry.TransformMatrix
import ly.img.android.pesdk.R
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.layer.SpriteSnapGuides
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.LayerCanvas
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** Snap guides: a sticker dragged near the image's centre line lands on it, a turn near a step snaps to it. */
@RunWith(RobolectricTestRunner::class)
class StickerLayerTest {
    private val stateHandler = StateHandler(RuntimeEnvironment.getApplication(), SettingsList())

    /**
     * Sends the first point as ACTION_DOWN and each later one as ACTION_MOVE 10 ms apart, all with
     * one down time, so they form a single gesture. Each event goes through a LayerCanvas built
     * with a freshly obtained, identity matrix, so touch and image coordinates match. Both the
     * canvas and the event are recycled after use.
     */
    private fun drag(layer: StickerLayer, vararg points: FloatArray) {
        val downTime = SystemClock.uptimeMillis()
        points.forEachIndexed { index, point ->
            val action = if (index == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE
            val event = MotionEvent.obtain(downTime, downTime + index * 10L, action, point[0], point[1], 0)
            LayerCanvas.from(event, TransformMatrix.obtain()).also { layer.onMotionEvent(it) }.recycle()
            event.recycle()
        }
    }

    @Test
    fun aStickerDraggedWithinTheThresholdOfTheCentreLineLandsOnItAndBeyondItStaysWherePut() {
        StickerLayer.rotationThreshold = 5f
        val photo = File.createTempFile("photo", ".png").apply { deleteOnExit() }
        // A blank 400 by 300 PNG gives the image the size the expected fractions are computed
        // from.
        photo.outputStream().use { Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        stateHandler[LoadSettings::class].source = Uri.fromFile(photo)
        stateHandler[LoadState::class].load()
        val settings = ImageStickerLayerSettings(Sticker("square", ImageSource.create(R.drawable.imgly_icon_add)))
        // Adding the settings to the layer list is what creates the layer read back on the next
        // line.
        stateHandler[LayerListSettings::class].addLayer(settings)
        val layer = settings.layer as StickerLayer

        // from the sticker's centre (200, 150) to 3 pixels right of the centre line, 50 up
        drag(layer, floatArrayOf(200f, 150f), floatArrayOf(203f, 100f))
        // 3 pixels off the vertical centre line at x = 200 snaps to 0.5. With no guide near y =
        // 100, y becomes 100 / 300.
        assertEquals(0.5, settings.stickerX, 1e-6)
        assertEquals(100.0 / 300, settings.stickerY, 1e-6)

        drag(layer, floatArrayOf(200f, 100f), floatArrayOf(212f, 100f))
        // 12 pixels right of the line is too far to snap, so x stays at 212 / 400 = 0.53.
        assertEquals(212.0 / 400, settings.stickerX, 1e-6)
    }

    @Test
    fun aTurnTo88DegreesSnapsTo90WithAFiveDegreeThresholdAndOneTo79StaysAt79() {
        val guides = SpriteSnapGuides(5f, Float.NaN, Float.NaN, Float.NaN, Float.NaN, true, true, floatArrayOf(0f, 90f, 180f, 270f), stateHandler)
        // 88 lies 2 degrees from the step at 90, within the threshold of 5, so it snaps. 79 lies
        // 11 away and is kept.
        assertEquals(90f, guides.snapRotation(88f, 88f, true), 0f)
        assertEquals(79f, guides.snapRotation(79f, 79f, true), 0f)
    }
}
