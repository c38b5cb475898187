/*
 * Checks how LayerCanvas turns a down event and a move event into a transform difference, with and
 * without a fixed centre point.
 */
package ly.img.android.pesdk.utils

import android.view.MotionEvent
import geometry.TransformMatrix
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** How a gesture's pointers moved, as the focus layer's drags read it. */
@RunWith(RobolectricTestRunner::class)
class LayerCanvasTest {
    /**
     * Wraps a fresh MotionEvent with an identity matrix and recycles the event right after
     * wrapping it.
     */
    private fun event(action: Int, x: Float, y: Float) = MotionEvent.obtain(0, 0, action, x, y, 0).let { motion ->
        LayerCanvas.from(motion, TransformMatrix.obtain()).also { motion.recycle() }
    }

    @Test
    fun aDragAboutAFixedCentreTurnsAndReachesFromIt() {
        // The down at (10, 0) is the start that every later move in this test is measured from.
        event(MotionEvent.ACTION_DOWN, 10f, 0f).recycle()
        val move = event(MotionEvent.ACTION_MOVE, 0f, 20f)
        move.setFixedCenterPoint(0f, 0f)
        // About (0, 0) the pointer goes from angle 0° at distance 10 to angle 90° at distance 20,
        // which gives 90 and 10.
        val difference = move.obtainTransformDifference()
        assertEquals(90f, difference.angleDelta, 0.01f)
        assertEquals(10f, difference.distanceDelta, 0.01f)
        // Without the centre, one pointer moves only.
        val plain = event(MotionEvent.ACTION_MOVE, 0f, 20f).obtainTransformDifference()
        // Measured from the down, the move is 0 - 10 = -10 in x and 20 - 0 = 20 in y.
        assertEquals(-10f, plain.deltaX, 0.01f)
        assertEquals(20f, plain.deltaY, 0.01f)
        assertEquals(0f, plain.angleDelta, 0.01f)
    }
}
