package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.view.View
import androidx.annotation.Keep
import items.FontItem
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.OptionListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigText
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import resources.R

/**
 * The fonts of the text tool (imgly_tool_text_font), each shown in itself; a click sets the font
 * of the selected text layer.
 */
open class TextFontToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {
    private val layerListSettings = stateHandler[LayerListSettings::class]
    private val fontList = stateHandler[UiConfigText::class].fontList

    override fun getLayoutResource() = R.layout.imgly_panel_tool_text_list

    override fun getHistorySettings(): Array<Class<out Settings<*>>> = arrayOf(LayerListSettings::class.java)

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        val textLayer = layerListSettings.selectedLayer as? TextLayerSettings
        panelView.findViewById<HorizontalListView>(R.id.optionsList).setAdapter(OptionListAdapter().apply {
            setList(fontList)
            setSelection(fontList.firstOrNull { it.font == textLayer?.stickerConfig?.font })
            setOnItemClickListener { item ->
                textLayer?.let {
                    it.stickerConfig.font = (item as FontItem).font
                    it.markConfigChanged()
                    saveLocalState()
                }
            }
        })
    }
}
