package stickerinit

import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.SettingsStateHolder
import ly.img.android.pesdk.ui.panels.StickerInkColorToolPanel
import ly.img.android.pesdk.ui.panels.StickerOptionToolPanel
import ly.img.android.pesdk.ui.panels.StickerTintColorToolPanel
import ly.img.android.pesdk.ui.panels.StickerToolPanel
import panel.option.ToolPanelOption

/**
 * Sets a new settings holder up for the sticker module (backend/sticker/IMGLYEvents.init): the
 * sticker tool's panels under their tool ids.
 */
class StickerStateInitializer(holder: SettingsStateHolder) {
    init {
        holder.getStateByClass(AssetConfig::class.java).addConfigs(
            ToolPanelOption("imgly_tool_sticker_selection", StickerToolPanel::class.java),
            ToolPanelOption("imgly_tool_sticker_options", StickerOptionToolPanel::class.java),
            ToolPanelOption("imgly_tool_sticker_ink_color", StickerInkColorToolPanel::class.java),
            ToolPanelOption("imgly_tool_sticker_tint_color", StickerTintColorToolPanel::class.java)
        )
    }
}
