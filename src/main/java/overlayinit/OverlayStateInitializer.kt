package overlayinit

import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.SettingsStateHolder
import ly.img.android.pesdk.ui.panels.OverlayToolPanel
import panel.option.ToolPanelOption

/**
 * Sets a new settings holder up for the overlay module (backend/overlay/IMGLYEvents.init): the
 * overlay tool's panel under its tool id.
 */
class OverlayStateInitializer(holder: SettingsStateHolder) {
    init {
        holder.getStateByClass(AssetConfig::class.java).addConfigs(ToolPanelOption("imgly_tool_overlay", OverlayToolPanel::class.java))
    }
}
