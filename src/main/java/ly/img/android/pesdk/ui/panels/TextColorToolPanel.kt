/*
 * A generic base panel shows one list of text options and marks the item that the selected text
 * layer's sticker config holds. On a click it passes the item to the subclass's setItem, marks the
 * layer's config changed and saves the local state. The two colour subclasses each pair one colour
 * list of UiConfigText with one colour property of TextStickerConfig. They also store the clicked
 * colour in UiStateText, which happens even when there is no text layer and the config is null.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.view.View
import androidx.annotation.Keep
import items.ColorItem
import items.OptionEntity
import ly.img.android.Event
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
 * A list of the text tool (colours, fonts): a click hands the item to [setItem], which writes it
 * into the selected text layer's config (null without one), and the change is kept.
 */
abstract class TextListToolPanel<T : OptionEntity>(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {
    private val layerListSettings = stateHandler[LayerListSettings::class]
    protected val uiConfigText = stateHandler[UiConfigText::class]
    protected val uiStateText = stateHandler[UiStateText::class]

    protected abstract val itemList: List<T>

    /** Whether [config] holds [item], which is then shown selected. */
    protected abstract fun holds(config: TextStickerConfig, item: T): Boolean

    protected abstract fun setItem(config: TextStickerConfig?, item: T)

    override fun getLayoutResource() = R.layout.imgly_panel_tool_text_list

    override fun getHistorySettings(): Array<Class<out Settings<*>>> = arrayOf(LayerListSettings::class.java)

    override val licenseFeature get() = Event.TEXT

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        // Taken once at attach. A selected layer that is not a text layer gives null, so nothing
        // is preselected and setItem receives a null config.
        val textLayer = layerListSettings.selectedLayer as? TextLayerSettings
        panelView.findViewById<HorizontalListView>(R.id.optionsList).setAdapter(OptionListAdapter().apply {
            setList(itemList)
            // The textLayer check inside the lambda keeps holds from being called without a
            // config. If several items match, the first one is selected.
            setSelection(itemList.firstOrNull { textLayer != null && holds(textLayer.stickerConfig, it) })
            setOnItemClickListener { item ->
                @Suppress("UNCHECKED_CAST")
                setItem(textLayer?.stickerConfig, item as T)
                // Follows setItem so the layer is told about the value just written into its
                // config. With no text layer, both this call and the config write are skipped.
                textLayer?.markConfigChanged()
                saveLocalState()
            }
        })
    }
}

/** The colour of the text (imgly_tool_text_foreground_color). */
open class TextForegroundColorToolPanel @Keep constructor(stateHandler: StateHandler) : TextListToolPanel<ColorItem>(stateHandler) {
    /**
     * A getter, so the list is read from UiConfigText each time onAttached asks for it.
     */
    override val itemList get() = uiConfigText.textColorList

    override fun holds(config: TextStickerConfig, item: ColorItem) = item.color == config.foregroundColor

    override fun setItem(config: TextStickerConfig?, item: ColorItem) {
        // With a null config this assignment is skipped, and only the UiStateText colour on the
        // next line changes.
        config?.foregroundColor = item.color
        uiStateText.setTextColor(item.color)
    }
}

/** The colour behind the text (imgly_tool_text_background_color). */
open class TextBackgroundColorToolPanel @Keep constructor(stateHandler: StateHandler) : TextListToolPanel<ColorItem>(stateHandler) {
    override val itemList get() = uiConfigText.backgroundColorList

    override fun holds(config: TextStickerConfig, item: ColorItem) = item.color == config.backgroundColor

    override fun setItem(config: TextStickerConfig?, item: ColorItem) {
        config?.backgroundColor = item.color
        uiStateText.setBackgroundColor(item.color)
    }
}
