package framehelper

import ly.img.android.pesdk.backend.model.state.manager.SettingsStateHolder

/**
 * Sets a new settings holder up for the frame module (backend/frame/IMGLYEvents.init).
 * It adds nothing yet: the defaults live in the frame tool's own models.
 */
@Suppress("UNUSED_PARAMETER")
class FrameLayoutHelper(holder: SettingsStateHolder)
