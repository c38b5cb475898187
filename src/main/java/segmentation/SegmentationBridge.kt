/*
 * Wraps a segmentation helper that may be absent at runtime. It is built once at construction;
 * processing, callback setup and release each cast it and catch NoClassDefFoundError, becoming
 * no-ops when it is missing.
 */
package segmentation

import android.graphics.Bitmap

import ly.img.android.pesdk.backend.ai.SegmentationHelper

class SegmentationBridge {
    // The segmentation module is optional; without it the helper stays null.
    private val helper: Any? = try {
        SegmentationHelper()
    } catch (_: NoClassDefFoundError) {
        null
    }
    /** Whether the segmentation module is there. */
    val isSupported: Boolean
        get() = helper != null

    private lateinit var onSegmentationDone: (Bitmap, Boolean) -> Unit

    fun processBitmap(medium: Boolean, input: () -> Bitmap): Boolean {
        // With no helper, returns false and never calls input; otherwise the helper's own result
        // is returned.
        val h = try { helper as? SegmentationHelper } catch (_: NoClassDefFoundError) { null } ?: return false
        return h.lazyProcessFromBitmap(medium, input)
    }

    fun setOnSegmentationDone(callback: (Bitmap, Boolean) -> Unit) {
        try {
            (helper as? SegmentationHelper)?.setOnSegmentationDone(callback)
        } catch (_: NoClassDefFoundError) {
        }
        // The callback is kept here even when no helper received it.
        onSegmentationDone = callback
    }

    fun release() {
        try {
            (helper as? SegmentationHelper)?.release()
        } catch (_: NoClassDefFoundError) {
        }
    }
}
