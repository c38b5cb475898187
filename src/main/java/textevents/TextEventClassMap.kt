package textevents

/**
 * The listener classes of the text module (backend/text/IMGLYEvents), each with the StateEventHandler class that
 * serves it; one line each.
 */
object TextEventClassMap {
    @JvmField
    val HANDLER_CLASSES: Map<Class<*>, Class<*>> = hashMapOf(
    )
}
