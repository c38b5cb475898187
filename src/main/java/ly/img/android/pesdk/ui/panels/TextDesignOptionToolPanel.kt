package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.view.View
import androidx.annotation.Keep
import items.ColorItem
import items.TextDesignItem
import ly.img.android.Event
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.TextDesignLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.OptionListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigTextDesign
import ly.img.android.pesdk.ui.model.state.UiStateTextDesign
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import resources.R

/**
 * The options of the selected text design layer (imgly_tool_text_design_options): the designs and
 * the colours of UiConfigTextDesign, which write the layer's design and colour and, as the next
 * text's, UiStateTextDesign's; and the quick options (invert).
 */
open class TextDesignOptionToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {
    private val layerListSettings = stateHandler[LayerListSettings::class]
    private val uiConfig = stateHandler[UiConfigTextDesign::class]
    private val uiState = stateHandler[UiStateTextDesign::class]

    override fun getLayoutResource() = R.layout.imgly_panel_tool_text_option

    /** The text design takes the gestures; a tap selects a layer. */
    override val canvasMode = 4

    override fun getHistorySettings(): Array<Class<out Settings<*>>> = arrayOf(LayerListSettings::class.java)

    override val licenseFeature get() = Event.TEXT_DESIGN

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        val layer = layerListSettings.selectedLayer as? TextDesignLayerSettings
        panelView.findViewById<HorizontalListView>(R.id.optionsList).setAdapter(OptionListAdapter().apply {
            setList(uiConfig.designList + uiConfig.colorList)
            setSelection(uiConfig.designList.firstOrNull { it.design.assetId == layer?.textDesign?.assetId })
            setOnItemClickListener { item ->
                when (item) {
                    is TextDesignItem -> {
                        uiState.setDesignName(item.id)
                        layer?.textDesign = item.design
                    }
                    is ColorItem -> {
                        uiState.setColor(item.color)
                        layer?.color = item.color
                    }
                }
                saveLocalState()
            }
        })
        panelView.findViewById<HorizontalListView>(R.id.quickOptionList).setAdapter(OptionListAdapter().apply {
            setList(uiConfig.quickOptionList)
            setOnItemClickListener {
                layer?.let { it.isInverted = !it.isInverted }
                saveLocalState()
            }
        })
    }

    /** Leaving the options ends the edit mode of their layer, as the text options do. */
    override fun onBeforeDetach(panelView: View, animated: Boolean): Int {
        (layerListSettings.selectedLayer as? TextDesignLayerSettings)?.setEditMode(false)
        return super.onBeforeDetach(panelView, animated)
    }
}
