/*
 * Checks that SegmentationBridge takes the bitmap from the given block and reports the result
 * through its done callback.
 */
package segmentation

import android.graphics.Bitmap
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SegmentationBridgeTest {
    @Test
    fun handsTheBitmapToTheModuleAndCallsBackWithTheResult() {
        val input = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888)
        var result: Bitmap? = null
        val bridge = SegmentationBridge()
        bridge.setOnSegmentationDone { bitmap, _ -> result = bitmap }
        // processBitmap answers true, and by the time it returns the callback has run with the
        // very input bitmap, as assertSame checks.
        assertTrue(bridge.processBitmap(false) { input })
        assertSame(input, result)
        bridge.release()
    }
}
