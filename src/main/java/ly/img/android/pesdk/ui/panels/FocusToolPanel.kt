package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.view.View
import androidx.annotation.Keep
import editor.layer.FocusLayer
import ly.img.android.pesdk.backend.model.state.FocusSettings
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.OptionListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigFocus
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.SeekSlider
import options.FocusOption
import resources.R

/**
 * The focus tool: lists UiConfigFocus's options; a pick sets the FocusSettings' blur type, the
 * slider its blur strength. While the tool is open, the focus layer shows the focus area on the
 * image and its gestures move it.
 */
open class FocusToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler),
    SeekSlider.OnChangeListener {
    private val focusSettings = stateHandler[FocusSettings::class]
    private val layerList = stateHandler[LayerListSettings::class]
    private val uiConfig = stateHandler[UiConfigFocus::class]
    private var seekSlider: SeekSlider? = null

    private val focusLayer get() = focusSettings.layer as FocusLayer

    override fun getLayoutResource() = R.layout.imgly_panel_tool_option_slider

    override fun getHistorySettings() = arrayOf(FocusSettings::class.java)

    /** The focus layer takes every gesture (no tap selects another layer, which would leave it). */
    override val canvasMode = 0

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        seekSlider = panelView.findViewById<SeekSlider>(R.id.seekSlider).apply {
            setSteps(100)
            value = focusSettings.blurRadius
            setOnSeekBarChangeListener(this@FocusToolPanel)
        }
        panelView.findViewById<HorizontalListView>(R.id.optionList).adapter = OptionListAdapter().apply {
            setList(uiConfig.optionList)
            setSelection(uiConfig.optionList.firstOrNull { it.blurType == focusSettings.blurType })
            setOnItemSelectedListener { (it as? FocusOption)?.let { option -> focusSettings.blurType = option.blurType } }
        }
        if (focusSettings !in layerList.layerSettingsList) layerList.addLayer(focusSettings)
        layerList.selectLayer(focusSettings)
        focusLayer.showFocus()
    }

    override fun onDetached() {
        focusLayer.hideFocus()
        if (layerList.selectedLayer == focusSettings) layerList.selectLayer(null)
    }

    override fun onValueChanged(bar: SeekSlider, value: Float) {
        focusSettings.blurRadius = value
    }

    override fun onValueChangeFinished(bar: SeekSlider, value: Float) {}
}
