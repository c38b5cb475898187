package overlayinit

import ly.img.android.pesdk.backend.model.state.manager.SettingsStateHolder

/**
 * Sets a new settings holder up for the overlay module (backend/overlay/IMGLYEvents.init).
 * It adds nothing yet: the defaults live in the overlay tool's own models.
 */
@Suppress("UNUSED_PARAMETER")
class OverlayStateInitializer(holder: SettingsStateHolder)
