package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.view.View
import androidx.annotation.Keep
import app.model.Sticker
import app.model.StickerGroup
import items.StickerCategoryItem
import items.StickerItem
import ly.img.android.Event
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.OptionListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigSticker
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.model.state.UiStateSticker
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import resources.R

/**
 * The sticker tool (imgly_tool_sticker_selection): the categories of UiConfigSticker and the
 * stickers of the chosen one. A picked sticker (the AssetConfig's Sticker with the item's id) is
 * added as a layer and selected, and its options open; with a sticker layer selected (the options'
 * "replace"), it takes the picked sticker instead.
 */
open class StickerToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {
    private val uiConfigSticker = stateHandler[UiConfigSticker::class]
    private val uiStateSticker = stateHandler[UiStateSticker::class]
    private val layerListSettings = stateHandler[LayerListSettings::class]
    private val stickerAdapter = OptionListAdapter()

    override fun getLayoutResource() = R.layout.imgly_panel_tool_sticker_selection

    override fun getHistorySettings(): Array<Class<out Settings<*>>> = arrayOf(LayerListSettings::class.java)

    override val licenseFeature get() = Event.STICKER

    private val categories: List<StickerCategoryItem>
        get() = uiConfigSticker.stickerLists.filterIsInstance<StickerCategoryItem>()

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        panelView.findViewById<HorizontalListView>(R.id.categoryList).setAdapter(OptionListAdapter().apply {
            setList(categories)
            setSelection(categories.getOrNull(uiStateSticker.selectedCategory))
            setOnItemClickListener { showCategory(categories.indexOf(it)) }
        })
        stickerAdapter.setOnItemClickListener { pickSticker(it as StickerItem) }
        panelView.findViewById<HorizontalListView>(R.id.stickerList).setAdapter(stickerAdapter)
        showCategory(uiStateSticker.selectedCategory)
    }

    /** Lists the stickers of the category at [index]. */
    fun showCategory(index: Int) {
        uiStateSticker.selectedCategory = index
        stickerAdapter.setList(categories.getOrNull(index)?.stickers ?: emptyList())
    }

    /** Adds the sticker of [item] as a new, selected layer, or gives it to the selected sticker layer. */
    fun pickSticker(item: StickerItem) {
        val sticker = stateHandler[AssetConfig::class].getOrCreateAssetList(Sticker::class.java)
            .flatMap { if (it is StickerGroup) (0 until it.getVariantCount()).map(it::getItem) else listOf(it) }
            .firstOrNull { it.assetId == item.getId() } ?: return
        val menu = stateHandler[UiStateMenu::class]
        val selected = layerListSettings.selectedLayer as? ImageStickerLayerSettings
        if (selected != null) {
            selected.setStickerConfig(sticker)
            saveLocalState()
            menu.leaveTool(false)
        } else {
            val layer = ImageStickerLayerSettings(sticker)
            layerListSettings.addLayer(layer)
            layerListSettings.selectLayer(layer)
            saveLocalState()
            menu.replaceToolById(layer.getLayerToolId())
        }
    }
}
