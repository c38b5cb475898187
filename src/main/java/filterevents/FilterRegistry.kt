package filterevents

import ly.img.android.pesdk.backend.operator.rox.RoxFilterOperation
import ly.img.android.pesdk.backend.operator.rox.RoxOperationStateHandler

/**
 * The listener classes of the filter module (backend/filter/IMGLYEvents), each with the StateEventHandler class that
 * serves it; one line each.
 */
object FilterRegistry {
    @JvmField
    val classMap: Map<Class<*>, Class<*>> = hashMapOf(
        RoxFilterOperation::class.java to RoxOperationStateHandler::class.java,
    )
}
