/*
 * Two colour panels share one base. The base lists the sticker UI config's colours, preselects the
 * entry equal to the selected sticker layer's current value, and on each click writes the item's
 * colour through the subclass's setColor and then saves the local state. The ink and tint panels
 * differ only in which layer property getColor and setColor read and write.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.view.View
import androidx.annotation.Keep
import items.ColorItem
import ly.img.android.Event
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.OptionListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigSticker
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import resources.R

/**
 * The colour list of the sticker options (UiConfigSticker's colours): a click writes the colour
 * into the selected sticker layer, as the value that [setColor] sets.
 */
abstract class StickerColorToolPanel(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {
    private val layerListSettings = stateHandler[LayerListSettings::class]
    private val colorList = stateHandler[UiConfigSticker::class].stickerColorList

    protected abstract fun getColor(layer: ImageStickerLayerSettings): Int

    protected abstract fun setColor(layer: ImageStickerLayerSettings, color: Int)

    override fun getLayoutResource() = R.layout.imgly_panel_tool_sticker_color

    override fun getHistorySettings(): Array<Class<out Settings<*>>> = arrayOf(LayerListSettings::class.java)

    override val licenseFeature get() = Event.STICKER

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        // The layer is taken once, when the panel attaches. If the selection is not an image
        // sticker layer, layer is null: nothing is preselected, and clicks save state without
        // changing any colour.
        val layer = layerListSettings.selectedLayer as? ImageStickerLayerSettings
        panelView.findViewById<HorizontalListView>(R.id.colorList).setAdapter(OptionListAdapter().apply {
            setList(colorList)
            // The first entry with a matching colour wins, so if the list holds a colour twice,
            // the earlier entry is selected. With no layer or no match, the selection is null.
            setSelection(colorList.firstOrNull { layer != null && it.color == getColor(layer) })
            setOnItemClickListener { item ->
                layer?.let { setColor(it, (item as ColorItem).color) }
                // Runs after every click, including when no sticker layer was captured and no
                // colour was written.
                saveLocalState()
            }
        })
    }
}

/** The ink colour of a colorized sticker (imgly_tool_sticker_ink_color). */
open class StickerInkColorToolPanel @Keep constructor(stateHandler: StateHandler) : StickerColorToolPanel(stateHandler) {
    override fun getColor(layer: ImageStickerLayerSettings) = layer.inkColor

    override fun setColor(layer: ImageStickerLayerSettings, color: Int) {
        layer.inkColor = color
    }
}

/** The solid colour of a solid sticker (imgly_tool_sticker_tint_color). */
open class StickerTintColorToolPanel @Keep constructor(stateHandler: StateHandler) : StickerColorToolPanel(stateHandler) {
    override fun getColor(layer: ImageStickerLayerSettings) = layer.tintColor

    override fun setColor(layer: ImageStickerLayerSettings, color: Int) {
        layer.tintColor = color
    }
}
