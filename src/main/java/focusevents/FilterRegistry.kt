package focusevents

import ly.img.android.pesdk.backend.operator.rox.RoxFocusOperation
import ly.img.android.pesdk.backend.operator.rox.RoxOperationStateHandler

/**
 * The listener classes of the focus module (backend/focus/IMGLYEvents), each with the StateEventHandler class that
 * serves it; one line each.
 */
object FilterRegistry {
    @JvmField
    val classMap: Map<Class<*>, Class<*>> = hashMapOf(
        RoxFocusOperation::class.java to RoxOperationStateHandler::class.java,
    )
}
