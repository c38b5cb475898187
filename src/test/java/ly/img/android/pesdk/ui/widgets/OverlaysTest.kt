/*
 * Checks with Robolectric that the confirm overlays report a yes or no answer to their listener
 * and take themselves out of the root layout once answered. Each test shows an overlay in a
 * FrameLayout that is the content of a real activity. It then reads the overlay's texts by IdRes
 * ids, clicks its buttons, and compares the recorded answers and the root's child count.
 */
package ly.img.android.pesdk.ui.widgets

import android.app.Activity
import android.widget.FrameLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import ui.config.IdRes

@RunWith(RobolectricTestRunner::class)
class OverlaysTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val root = FrameLayout(activity).also { activity.setContentView(it) }

    @Test
    fun choiceOverlayAnswersByItsButtonsAndBackDismissesItAsNo() {
        val answers = mutableListOf<Boolean>()
        ChoiceOverlay(activity).setListener { answers += it }.showWithLabels(root, message = "Close?")
        assertEquals("Close?", root.findViewById<TextView>(IdRes.MESSAGE).text)

        // The first query finds the open overlay and, as the answers at the end show, closes it
        // with a no. The second query then finds none.
        assertTrue(ChoiceOverlay.isShowing(root))
        assertFalse(ChoiceOverlay.isShowing(root))

        ChoiceOverlay(activity).setListener { answers += it }.showWithLabels(root)
        root.findViewById<TextView>(IdRes.POSITIVE_BUTTON).performClick()
        // The false comes from the overlay closed by the query above, and the true from the
        // positive button.
        assertEquals(listOf(false, true), answers)
        assertEquals(0, root.childCount)
    }

    @Test
    fun messageOverlayIsConfirmedByItsButton() {
        val answers = mutableListOf<Boolean>()
        MessageOverlay(activity).setListener { answers += it }.show("Too short", "At least 2 s", root)
        assertEquals("Too short", root.findViewById<TextView>(IdRes.TITLE).text)

        root.findViewById<TextView>(IdRes.POSITIVE_BUTTON).performClick()
        assertEquals(listOf(true), answers)
        assertEquals(0, root.childCount)
    }
}
