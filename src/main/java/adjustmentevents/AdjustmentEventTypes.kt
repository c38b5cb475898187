package adjustmentevents

import ly.img.android.pesdk.backend.operator.rox.RoxAdjustOperation
import ly.img.android.pesdk.backend.operator.rox.RoxClarityOperation
import ly.img.android.pesdk.backend.operator.rox.RoxOperationStateHandler
import ly.img.android.pesdk.backend.operator.rox.RoxSharpnessOperation

/**
 * The listener classes of the adjustment tool (ui/adjustment/IMGLYEvents), each with the StateEventHandler class that
 * serves it; one line each.
 */
object AdjustmentEventTypes {
    @JvmField
    val eventTypes: Map<Class<*>, Class<*>> = hashMapOf(
        RoxAdjustOperation::class.java to RoxOperationStateHandler::class.java,
        RoxClarityOperation::class.java to RoxOperationStateHandler::class.java,
        RoxSharpnessOperation::class.java to RoxOperationStateHandler::class.java,
    )
}
