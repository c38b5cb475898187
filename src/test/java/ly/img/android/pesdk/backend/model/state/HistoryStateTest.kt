/*
 * Saves history 0, turns TransformSettings to 90°, then undoes and redoes. After each step it
 * checks the rotation and which of undo and redo history 0 allows.
 */
package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HistoryStateTest {
    @Test
    fun undoRestoresTheSavedValuesAndRedoBringsTheChangeBack() {
        val stateHandler = StateHandler(RuntimeEnvironment.getApplication())
        val transformSettings = stateHandler[TransformSettings::class]
        val history = stateHandler[HistoryState::class]

        history.save(0)
        transformSettings.rotation = 90f
        history.undo(0)

        assertEquals(0f, transformSettings.rotation)
        // With only the one save, nothing is left to undo at 0°, while the 90° change can be
        // redone.
        assertFalse(history.canUndo(0))
        assertTrue(history.canRedo(0))

        history.redo(0)

        assertEquals(90f, transformSettings.rotation)
        assertTrue(history.canUndo(0))
    }
}
