package adjustment

import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.SettingsStateHolder
import ly.img.android.pesdk.ui.panels.AdjustmentToolPanel
import panel.option.ToolPanelOption

/**
 * Sets a new settings holder up for the adjustment tool (ui/adjustment/IMGLYEvents.init): the
 * adjustment tool's panel under its tool id.
 */
class AdjustmentEvents(holder: SettingsStateHolder) {
    init {
        holder.getStateByClass(AssetConfig::class.java).addConfigs(ToolPanelOption("imgly_tool_adjustment", AdjustmentToolPanel::class.java))
    }
}
