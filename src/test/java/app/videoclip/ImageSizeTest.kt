/*
 * Checks that aspectRatio is width over height and that a rotation of 90 swaps them: 1920 by 1080
 * gives 16/9, turned 9/16.
 */
package app.videoclip

import org.junit.Assert.assertEquals
import org.junit.Test

class ImageSizeTest {
    @Test
    fun aspectRatioKeepsTheFraction() {
        assertEquals(16f / 9f, ImageSize(1920, 1080).aspectRatio, 1e-6f)
        assertEquals(9f / 16f, ImageSize(1920, 1080, 90).aspectRatio, 1e-6f)
    }
}
