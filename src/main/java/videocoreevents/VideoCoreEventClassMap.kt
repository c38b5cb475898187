package videocoreevents

import ly.img.android.pesdk.backend.decoder.sound.AudioSourceMixPlayer
import ly.img.android.pesdk.backend.decoder.sound.AudioSourceMixPlayerStateManager

/**
 * The listener classes of the video module (backend/video_core/IMGLYEvents), each with the StateEventHandler class that
 * serves it; one line each.
 */
object VideoCoreEventClassMap {
    @JvmField
    val HANDLER_CLASSES: Map<Class<*>, Class<*>> = hashMapOf(
        AudioSourceMixPlayer::class.java to AudioSourceMixPlayerStateManager::class.java,
    )
}
