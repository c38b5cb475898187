package stickerinit

import app.model.FontAsset
import app.model.Sticker
import app.model.StickerGroup
import items.StickerCategoryItem
import items.StickerItem
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.sticker_smart.SmartStickerRegistrar
import ly.img.android.pesdk.ui.model.state.UiConfigSticker
import textdrawable.TextDrawable
import ly.img.android.pesdk.backend.model.state.manager.SettingsStateHolder
import ly.img.android.pesdk.ui.panels.StickerInkColorToolPanel
import ly.img.android.pesdk.ui.panels.StickerOptionToolPanel
import ly.img.android.pesdk.ui.panels.StickerTintColorToolPanel
import ly.img.android.pesdk.ui.panels.StickerToolPanel
import panel.option.ToolPanelOption

/**
 * Sets a new settings holder up for the sticker module (backend/sticker/IMGLYEvents.init): the
 * sticker tool's panels under their tool ids, the fonts of the smart stickers, and the smart
 * sticker groups (SmartStickerRegistrar) with a category each in the sticker list.
 */
class StickerStateInitializer(holder: SettingsStateHolder) {
    init {
        holder.getStateByClass(AssetConfig::class.java).addConfigs(
            ToolPanelOption("imgly_tool_sticker_selection", StickerToolPanel::class.java),
            ToolPanelOption("imgly_tool_sticker_options", StickerOptionToolPanel::class.java),
            ToolPanelOption("imgly_tool_sticker_ink_color", StickerInkColorToolPanel::class.java),
            ToolPanelOption("imgly_tool_sticker_tint_color", StickerTintColorToolPanel::class.java),
            FontAsset(TextDrawable.FontFamily.OpenSans.assetId),
            FontAsset(TextDrawable.FontFamily.NunitoBold.assetId)
        )
        SmartStickerRegistrar(holder)
        // Each smart sticker group stands in the sticker list as a category of its stickers.
        val groups = holder.getStateByClass(AssetConfig::class.java).getOrCreateAssetList(Sticker::class.java)
            .filterIsInstance<StickerGroup>().filter { it.assetId.startsWith("imgly_smart_sticker_") }
        holder.getStateByClass(UiConfigSticker::class.java).stickerLists.addAll(groups.map { group ->
            StickerCategoryItem(group.assetId, 0, group.stickerSource, ArrayList((0 until group.getVariantCount()).map {
                group.getItem(it).let { sticker -> StickerItem(sticker.assetId, 0, sticker.stickerSource) }
            }))
        })
    }
}
