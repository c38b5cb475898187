package textdesignevents

/**
 * The listener classes of the text design module (backend/text_design/IMGLYEvents), each with the StateEventHandler class that
 * serves it; one line each.
 */
object TextDesignEventClassMap {
    @JvmField
    val HANDLER_CLASSES: Map<Class<*>, Class<*>> = hashMapOf(
    )
}
