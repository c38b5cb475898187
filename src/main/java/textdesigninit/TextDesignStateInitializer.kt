package textdesigninit

import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.SettingsStateHolder
import ly.img.android.pesdk.ui.panels.TextDesignOptionToolPanel
import ly.img.android.pesdk.ui.panels.TextDesignToolPanel
import panel.option.ToolPanelOption

/**
 * Sets a new settings holder up for the text design module (backend/text_design/IMGLYEvents.init):
 * the text design tool's panel and its options' panel under their tool ids.
 */
class TextDesignStateInitializer(holder: SettingsStateHolder) {
    init {
        holder.getStateByClass(AssetConfig::class.java).addConfigs(ToolPanelOption("imgly_tool_text_design", TextDesignToolPanel::class.java),
            ToolPanelOption("imgly_tool_text_design_options", TextDesignOptionToolPanel::class.java))
    }
}
