package adjustmentevents

/**
 * The listener classes of the adjustment tool (ui/adjustment/IMGLYEvents), each with the StateEventHandler class that
 * serves it; one line each.
 */
object AdjustmentEventTypes {
    @JvmField
    val eventTypes: Map<Class<*>, Class<*>> = hashMapOf(
    )
}
