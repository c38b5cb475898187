package common

import ly.img.android.pesdk.backend.model.state.manager.SettingsStateHolder

/**
 * Sets a new settings holder up for every tool (the init of ui/adjustment and ui/filter IMGLYEvents).
 * It adds nothing yet: the defaults live in the tools' own models.
 */
@Suppress("UNUSED_PARAMETER")
class CommonEvents(holder: SettingsStateHolder)
