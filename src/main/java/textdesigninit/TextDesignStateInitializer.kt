package textdesigninit

import ly.img.android.pesdk.backend.model.state.manager.SettingsStateHolder

/**
 * Sets a new settings holder up for the text design module (backend/text_design/IMGLYEvents.init).
 * It adds nothing yet: the defaults live in the text design tool's own models.
 */
@Suppress("UNUSED_PARAMETER")
class TextDesignStateInitializer(holder: SettingsStateHolder)
