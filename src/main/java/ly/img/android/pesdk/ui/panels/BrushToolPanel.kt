/*
 * Makes the brush layer the target of the canvas gestures while the tool is open. On attach, the
 * brush settings are put in the layer list once and selected, the canvas mode is set and edit mode
 * is turned on. Then the size and hardness sliders and the colour list are bound to BrushSettings.
 * onBeforeDetach undoes those steps before the base class marks the panel detached. Both sliders
 * share this panel as their listener and are told apart by identity.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.view.View
import androidx.annotation.Keep
import ly.img.android.pesdk.backend.model.state.BrushSettings
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.OptionListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigBrush
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.SeekSlider
import options.ColorOption
import resources.R

/**
 * The brush tool: while it is open, one finger paints on the image (the brush layer) and two zoom
 * and pan. It sets the brush's colour (UiConfigBrush's colours), size and hardness, and undoes the
 * last stroke.
 */
open class BrushToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler),
    SeekSlider.OnChangeListener {
    private val brushSettings = stateHandler[BrushSettings::class]
    private val uiConfigBrush = stateHandler[UiConfigBrush::class]
    private val layerListSettings = stateHandler[LayerListSettings::class]
    private val showState = stateHandler[EditorShowState::class]

    private var sizeSlider: SeekSlider? = null
    private var hardnessSlider: SeekSlider? = null

    override fun getLayoutResource() = R.layout.imgly_panel_tool_brush

    override fun getHistorySettings(): Array<Class<BrushSettings>> = arrayOf(BrushSettings::class.java)

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        // The check keeps a second attach from adding the same settings to the layer list twice.
        if (brushSettings !in layerListSettings.layerSettingsList) layerListSettings.addLayer(brushSettings)
        // The brush layer takes the touches of one finger (canvas mode 2: two zoom and pan).
        layerListSettings.selectLayer(brushSettings)
        // super.onAttached has already set the default mode, so this call must come after it, or
        // the default would stay in force.
        showState.setCanvasMode(2)
        brushSettings.isInEditMode = true

        sizeSlider = panelView.findViewById<SeekSlider>(R.id.brushSizeSlider).apply {
            setTextRange(uiConfigBrush.minimumSize, uiConfigBrush.maximumSize)
            setValue(brushSettings.brushSize)
            setOnSeekBarChangeListener(this@BrushToolPanel)
        }
        hardnessSlider = panelView.findViewById<SeekSlider>(R.id.brushHardnessSlider).apply {
            setTextRange(uiConfigBrush.minimumHardness, uiConfigBrush.maximumHardness)
            setValue(brushSettings.brushHardness)
            setOnSeekBarChangeListener(this@BrushToolPanel)
        }
        panelView.findViewById<HorizontalListView>(R.id.brushColorList).adapter = OptionListAdapter().apply {
            add(uiConfigBrush.colorList)
            val color = brushSettings.currentBrush.color
            // The colour is matched by value. If the current colour is not in the config's list,
            // nothing is selected.
            setSelection(uiConfigBrush.colorList.firstOrNull { it.colorValue?.safeColor == color })
            setOnItemSelectedListener { option ->
                (option as ColorOption).colorValue?.let { brushSettings.brushColor = it.safeColor }
            }
        }
        // This removes the last chunk of the painting itself. It does not step back through the
        // panel's local history.
        panelView.findViewById<View>(R.id.brushUndoButton).setOnClickListener { brushSettings.painting.removeLastChunk() }
    }

    /**
     * Ends edit mode and releases the layer selection before the base class runs. It returns the
     * base class's delay of 0 ms.
     */
    override fun onBeforeDetach(panelView: View, animated: Boolean): Int {
        brushSettings.isInEditMode = false
        layerListSettings.selectLayer(null)
        showState.setCanvasMode(EditorShowState.DEFAULT_CANVAS_MODE)
        return super.onBeforeDetach(panelView, animated)
    }

    override fun onValueChanged(bar: SeekSlider, value: Float) {
        // Any slider other than the size slider is treated as hardness.
        if (bar === sizeSlider) brushSettings.brushSize = value else brushSettings.brushHardness = value
    }

    override fun onValueChangeFinished(bar: SeekSlider, value: Float) {}
}
