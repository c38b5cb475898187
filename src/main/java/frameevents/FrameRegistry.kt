package frameevents

import editor.state.sync.FrameSettingsManager
import ly.img.android.pesdk.backend.model.state.FrameSettings
import ly.img.android.pesdk.ui.panels.FrameOptionToolPanel
import ly.img.android.pesdk.ui.panels.FrameOptionToolStateManager
import ly.img.android.pesdk.ui.panels.FrameToolPanel
import ly.img.android.pesdk.ui.panels.FrameToolStateManager

/**
 * The listener classes of the frame module (backend/frame/IMGLYEvents), each with the StateEventHandler class that
 * serves it; one line each.
 */
object FrameRegistry {
    @JvmField
    val classMap: Map<Class<*>, Class<*>> = hashMapOf(
        FrameSettings::class.java to FrameSettingsManager::class.java,
        FrameToolPanel::class.java to FrameToolStateManager::class.java,
        FrameOptionToolPanel::class.java to FrameOptionToolStateManager::class.java,
    )
}
