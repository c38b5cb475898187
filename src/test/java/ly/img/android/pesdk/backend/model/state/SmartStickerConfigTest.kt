/*
 * Counts SmartStickerConfig's events while the main looper's clock is advanced two minutes with
 * updates resumed, then two more minutes with them paused.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Looper
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SmartStickerConfigTest {
    @Test
    fun updatesRunOnceAMinuteBetweenResumeAndPause() {
        val config = StateHandler(RuntimeEnvironment.getApplication())[SmartStickerConfig::class]
        val events = mutableListOf<String>()
        config.addCallback { events += it }

        config.resumeUpdates()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2))
        config.pauseUpdates()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2))

        // Two events: one per minute while resumed, and none in the two paused minutes.
        assertEquals(List(2) { "SmartStickerConfig.UPDATE" }, events)
    }
}
