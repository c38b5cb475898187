package videocoreevents

/**
 * The listener classes of the video module (backend/video_core/IMGLYEvents), each with the StateEventHandler class that
 * serves it; one line each.
 */
object VideoCoreEventClassMap {
    @JvmField
    val HANDLER_CLASSES: Map<Class<*>, Class<*>> = hashMapOf(
    )
}
