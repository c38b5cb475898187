package filterevents

/**
 * The listener classes of the filter tool (ui/filter/IMGLYEvents), each with the StateEventHandler class that
 * serves it; one line each.
 */
object FilterEventTypes {
    @JvmField
    val eventTypes: Map<Class<*>, Class<*>> = hashMapOf(
    )
}
