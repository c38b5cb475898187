package filterevents

/**
 * The listener classes of the filter module (backend/filter/IMGLYEvents), each with the StateEventHandler class that
 * serves it; one line each.
 */
object FilterRegistry {
    @JvmField
    val classMap: Map<Class<*>, Class<*>> = hashMapOf(
    )
}
