package ly.img.android.pesdk.backend.model.state

import android.graphics.Bitmap
import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import segmentation.SegmentationBridge

/**
 * What the editor knows of background removal: whether the segmentation module is there and the
 * source is no video, which it does not support ("BackgroundRemovalState.IS_SUPPORTED" or
 * "BackgroundRemovalState.IS_UNSUPPORTED", told once the state is attached), and the module's
 * answer for the photo, which it is asked for once while supported.
 */
class BackgroundRemovalState : ImglyState() {
    private val bridge by lazy { SegmentationBridge() }
    private var asked = false

    var isSupported = false
        set(value) {
            field = value
            notifyChanged(if (value) "BackgroundRemovalState.IS_SUPPORTED" else "BackgroundRemovalState.IS_UNSUPPORTED")
        }

    /** The photo without its background, as the module gave it back; null until it answered. */
    @Volatile
    var photoWithoutBackground: Bitmap? = null
        private set

    override fun onAttached() {
        isSupported = bridge.isSupported && !getSettings(LoadState::class.java).hasVideoSource()
    }

    /**
     * The photo without its background: on the first call the module is asked for [photo], and
     * [onAnswer] is told when it answers; null until then, or while unsupported.
     */
    @Synchronized
    fun removeBackground(photo: () -> Bitmap, onAnswer: () -> Unit): Bitmap? {
        if (!asked && isSupported) {
            asked = true
            bridge.setOnSegmentationDone { bitmap, _ ->
                photoWithoutBackground = bitmap
                onAnswer()
            }
            if (!bridge.processBitmap(false, photo)) isSupported = false
        }
        return photoWithoutBackground
    }
}
