package adjustment

import ly.img.android.pesdk.backend.model.state.manager.SettingsStateHolder

/**
 * Sets a new settings holder up for the adjustment tool (ui/adjustment/IMGLYEvents.init).
 * It adds nothing yet: the defaults live in the adjustment tool's own models.
 */
@Suppress("UNUSED_PARAMETER")
class AdjustmentEvents(holder: SettingsStateHolder)
