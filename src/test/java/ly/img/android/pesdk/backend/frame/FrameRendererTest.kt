/*
 * Builds its state handler on a white 640 x 480 PNG and builds a frame asset from an 8 x 8 red PNG
 * and an 8 x 8 blue PNG. The frame is first handed to the session's FrameSettings, then to a
 * FrameSettings of its own, which FrameGlLayer.drawFrame paints onto a transparent bitmap of the
 * photo's size. Pixels sampled 5 px in from the borders, and further inside, show where the corner
 * and edge images land, how the band follows frameWidth, and that Frame.NONE draws nothing.
 */
package ly.img.android.pesdk.backend.frame

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.RectF
import android.net.Uri
import app.model.Frame
import frame.FrameAsset
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.layer.FrameGlLayer
import ly.img.android.pesdk.backend.model.state.FrameSettings
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** A frame set in FrameSettings is drawn around the photo by its layer through FrameRenderer. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FrameRendererTest {
    /**
     * PNG compression ignores the quality of 100; eraseColor fills every pixel, so each image is a
     * single colour.
     */
    private fun png(width: Int, height: Int, color: Int) = File.createTempFile("art", ".png").apply {
        deleteOnExit()
        outputStream().use { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun aFrameIsDrawnAroundThePhotoItsCornersAtTheCornersAsWideAsItsWidthUntilItIsRemoved() {
        val stateHandler = StateHandler(RuntimeEnvironment.getApplication(), SettingsList().apply {
            getOrCreateSettings(LoadSettings::class.java).source = Uri.fromFile(png(640, 480, Color.WHITE))
        })
        // TransformSettings is told of the load directly; apply runs load() first, so it gets a
        // LoadState whose photo is already loaded.
        stateHandler[TransformSettings::class].onLoadStateChanged(stateHandler[LoadState::class].apply { load() })
        // The red image is the one found at the corners and the blue one the one found along the
        // edges in the checks below.
        val frame = Frame("imgly_frame_test", FrameAsset(ImageSource.create(Uri.fromFile(png(8, 8, Color.RED))), ImageSource.create(Uri.fromFile(png(8, 8, Color.BLUE))), 0.1f), 1f)
        // The licence refuses the frame feature: the session's settings keep no frame and list no layer.
        val session = stateHandler[FrameSettings::class]
        session.frameConfig = frame
        assertSame(Frame.NONE, session.frameConfig)
        assertFalse(session in stateHandler[LayerListSettings::class].layerSettingsList)

        // Behind the check: settings that the frame tool would edit, drawn by their layer.
        val settings = FrameSettings().apply {
            frameConfig = frame
            frameWidth = 0.1f
        }
        // The layer takes the session's state handler but draws from the settings built just
        // above.
        val layer = FrameGlLayer(stateHandler, settings)
        val photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888)
        layer.drawFrame(Canvas(photo), RectF(0f, 0f, 640f, 480f))
        // A band of 48 pixels (0.1 of 480): the corners at the corners, the edges along the sides.
        val corners = listOf(photo.getPixel(5, 5), photo.getPixel(634, 5), photo.getPixel(634, 474), photo.getPixel(5, 474))
        val edges = listOf(photo.getPixel(320, 5), photo.getPixel(634, 240), photo.getPixel(320, 474), photo.getPixel(5, 240))
        assertEquals(List(4) { Color.RED }, corners)
        assertEquals(List(4) { Color.BLUE }, edges)
        // (320, 60) is 12 px below the top band and (320, 240) is the centre; both stay 0, which
        // is transparent.
        assertEquals(listOf(0, 0), listOf(photo.getPixel(320, 60), photo.getPixel(320, 240)))

        // 0.2 of 480 is a 96 px band, so (320, 60) now lies in the top edge. Erasing to 0 first
        // keeps the earlier frame's pixels out of the check.
        settings.frameWidth = 0.2f
        photo.eraseColor(0)
        layer.drawFrame(Canvas(photo), RectF(0f, 0f, 640f, 480f))
        assertEquals(listOf(Color.BLUE, 0), listOf(photo.getPixel(320, 60), photo.getPixel(320, 240)))

        settings.frameConfig = Frame.NONE
        photo.eraseColor(0)
        layer.drawFrame(Canvas(photo), RectF(0f, 0f, 640f, 480f))
        // With Frame.NONE even the corner stays transparent.
        assertEquals(0, photo.getPixel(5, 5))
    }
}
