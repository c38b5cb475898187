package brushinit

import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.SettingsStateHolder
import ly.img.android.pesdk.ui.panels.BrushToolPanel
import panel.option.ToolPanelOption

/**
 * Sets a new settings holder up for the brush module (backend/brush/IMGLYEvents.init): the brush
 * tool's panel under its tool id.
 */
class BrushStateInitializer(holder: SettingsStateHolder) {
    init {
        holder.getStateByClass(AssetConfig::class.java).addConfigs(ToolPanelOption("imgly_tool_brush", BrushToolPanel::class.java))
    }
}
