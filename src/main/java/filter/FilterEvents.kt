package filter

import ly.img.android.pesdk.backend.filter.ImageFilter
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.SettingsStateHolder
import ly.img.android.pesdk.ui.panels.FilterToolPanel
import panel.option.ToolPanelOption

/**
 * Sets a new settings holder up for the filter tool (ui/filter/IMGLYEvents.init): the filter
 * tool's panel under its tool id, and the "none" filter among the filter assets.
 */
class FilterEvents(holder: SettingsStateHolder) {
    init {
        holder.getStateByClass(AssetConfig::class.java).addConfigs(ToolPanelOption("imgly_tool_filter", FilterToolPanel::class.java), ImageFilter.NONE)
    }
}
