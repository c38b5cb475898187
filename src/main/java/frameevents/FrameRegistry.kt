package frameevents

/**
 * The listener classes of the frame module (backend/frame/IMGLYEvents), each with the StateEventHandler class that
 * serves it; one line each.
 */
object FrameRegistry {
    @JvmField
    val classMap: Map<Class<*>, Class<*>> = hashMapOf(
    )
}
