/*
 * Each test gets a fresh state handler, because JUnit makes a new instance per test. One test
 * loads a 40 x 20 PNG and follows the change to LoadSettings' callbacks and to TransformSettings'
 * crop on the main thread. The other writes to a locked ColorAdjustmentSettings property.
 */
package ly.img.android.pesdk.backend.model.state.manager

import android.graphics.Bitmap
import android.graphics.RectF
import android.net.Uri
import android.os.Looper
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StateHandlerTest {
    private val stateHandler = StateHandler(RuntimeEnvironment.getApplication())

    @Test
    fun changeIsSentToCallbacksAndToTheListenersHandlerOnItsThread() {
        val image = File.createTempFile("source", ".png").apply { deleteOnExit() }
        image.outputStream().use { Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val transformSettings = stateHandler[TransformSettings::class]
        val loadSettings = stateHandler[LoadSettings::class]
        val events = mutableListOf<String>()
        // Registered before the source is set, so the source change's event is recorded.
        loadSettings.addCallback { events += it }

        loadSettings.source = Uri.fromFile(image)
        stateHandler[LoadState::class].load()

        // The callback sits on LoadSettings, so load() adds no event of its own to this list.
        assertEquals(listOf("LoadSettings.SOURCE"), events)
        // TransformSettingsManager takes "LoadState.SOURCE_INFO" to TransformSettings on the main thread.
        assertEquals(RectF(0f, 0f, 1f, 1f), RectF(transformSettings.obtainCropRect()))
        shadowOf(Looper.getMainLooper()).idle()
        // Only after the main looper runs does the crop take the photo's 40 x 20 size.
        assertEquals(RectF(0f, 0f, 40f, 20f), RectF(transformSettings.obtainCropRect()))
    }

    @Test
    fun lockedPropertyKeepsItsValueAndSendsNothing() {
        val adjustments = stateHandler[ColorAdjustmentSettings::class]
        val events = mutableListOf<String>()
        adjustments.addCallback { events += it }

        // The write is refused: gamma keeps 1, no event is sent and the handler reports no
        // changes.
        adjustments.gamma = 2f

        assertEquals(1f, adjustments.gamma)
        assertEquals(emptyList<String>(), events)
        assertFalse(stateHandler.hasChanges())
    }
}
