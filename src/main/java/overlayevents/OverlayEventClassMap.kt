package overlayevents

/**
 * The listener classes of the overlay module (backend/overlay/IMGLYEvents), each with the StateEventHandler class that
 * serves it; one line each.
 */
object OverlayEventClassMap {
    @JvmField
    val HANDLER_CLASSES: Map<Class<*>, Class<*>> = hashMapOf(
    )
}
