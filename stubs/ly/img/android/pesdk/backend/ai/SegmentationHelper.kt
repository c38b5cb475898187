/*
 * Stand-in for the optional background-removal module, whose segmentation model no package here
 * provides. It removes nothing: the result it hands to the done callback is the input bitmap.
 */
package ly.img.android.pesdk.backend.ai

import android.graphics.Bitmap

class SegmentationHelper {
    private var onSegmentationDone: ((Bitmap, Boolean) -> Unit)? = null

    fun setOnSegmentationDone(callback: (Bitmap, Boolean) -> Unit) {
        onSegmentationDone = callback
    }

    /** Takes the bitmap from [input], calls back with the result and true, and answers true. */
    fun lazyProcessFromBitmap(medium: Boolean, input: () -> Bitmap): Boolean {
        onSegmentationDone?.invoke(input(), true)
        return true
    }

    fun release() {
        onSegmentationDone = null
    }
}
