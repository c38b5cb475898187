package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.view.View
import androidx.annotation.Keep
import items.ColorItem
import ly.img.android.pesdk.backend.model.config.TextStickerConfig
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.OptionListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigText
import ly.img.android.pesdk.ui.model.state.UiStateText
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import resources.R

/**
 * A colour list of the text tool: a click sets the colour, which [setColor] writes, of the
 * selected text layer and of the texts to come.
 */
abstract class TextColorToolPanel(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {
    private val layerListSettings = stateHandler[LayerListSettings::class]
    protected val uiConfigText = stateHandler[UiConfigText::class]
    protected val uiStateText = stateHandler[UiStateText::class]

    protected abstract val colorList: List<ColorItem>

    protected abstract fun getColor(config: TextStickerConfig): Int

    protected abstract fun setColor(config: TextStickerConfig?, color: Int)

    override fun getLayoutResource() = R.layout.imgly_panel_tool_text_list

    override fun getHistorySettings(): Array<Class<out Settings<*>>> = arrayOf(LayerListSettings::class.java)

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        val textLayer = layerListSettings.selectedLayer as? TextLayerSettings
        panelView.findViewById<HorizontalListView>(R.id.optionsList).setAdapter(OptionListAdapter().apply {
            setList(colorList)
            setSelection(colorList.firstOrNull { textLayer != null && it.color == getColor(textLayer.stickerConfig) })
            setOnItemClickListener { item ->
                setColor(textLayer?.stickerConfig, (item as ColorItem).color)
                textLayer?.markConfigChanged()
                saveLocalState()
            }
        })
    }
}

/** The colour of the text (imgly_tool_text_foreground_color). */
open class TextForegroundColorToolPanel @Keep constructor(stateHandler: StateHandler) : TextColorToolPanel(stateHandler) {
    override val colorList get() = uiConfigText.textColorList

    override fun getColor(config: TextStickerConfig) = config.foregroundColor

    override fun setColor(config: TextStickerConfig?, color: Int) {
        config?.foregroundColor = color
        uiStateText.setTextColor(color)
    }
}

/** The colour behind the text (imgly_tool_text_background_color). */
open class TextBackgroundColorToolPanel @Keep constructor(stateHandler: StateHandler) : TextColorToolPanel(stateHandler) {
    override val colorList get() = uiConfigText.backgroundColorList

    override fun getColor(config: TextStickerConfig) = config.backgroundColor

    override fun setColor(config: TextStickerConfig?, color: Int) {
        config?.backgroundColor = color
        uiStateText.setBackgroundColor(color)
    }
}
