package framehelper

import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.SettingsStateHolder
import ly.img.android.pesdk.ui.panels.FrameOptionToolPanel
import ly.img.android.pesdk.ui.panels.FrameToolPanel
import panel.option.ToolPanelOption

/**
 * Sets a new settings holder up for the frame module (backend/frame/IMGLYEvents.init): the frame
 * tool's panel and the panel of the picked frame's options under their tool ids.
 */
class FrameLayoutHelper(holder: SettingsStateHolder) {
    init {
        holder.getStateByClass(AssetConfig::class.java).addConfigs(
            ToolPanelOption(FrameToolPanel.TOOL_ID, FrameToolPanel::class.java),
            ToolPanelOption(FrameToolPanel.OPTION_TOOL_ID, FrameOptionToolPanel::class.java)
        )
    }
}
