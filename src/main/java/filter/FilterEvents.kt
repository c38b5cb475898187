package filter

import ly.img.android.pesdk.backend.model.state.manager.SettingsStateHolder

/**
 * Sets a new settings holder up for the filter tool (ui/filter/IMGLYEvents.init).
 * It adds nothing yet: the defaults live in the filter tool's own models.
 */
@Suppress("UNUSED_PARAMETER")
class FilterEvents(holder: SettingsStateHolder)
