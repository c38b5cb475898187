/*
 * Shows a list of colour adjustments and one slider that edits the picked adjustment. On attach,
 * the panel fills the list from the config and becomes the slider's listener. A pick goes through
 * select, and valueOf maps the adjustment type to a bound property of ColorAdjustmentSettings.
 * That property is kept in selected, so each later slider move writes straight into the settings.
 * Nothing shows the slider until a pick with a property arrives.
 */
package ly.img.android.pesdk.ui.panels

import adjustment.AdjustmentType
import android.content.Context
import android.view.View
import androidx.annotation.Keep
import entity.AdjustmentEntity
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.OptionListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigAdjustment
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.SeekSlider
import resources.R
import kotlin.reflect.KMutableProperty0

/**
 * The adjustment tool: lists UiConfigAdjustment's adjustments; the slider sets the picked one's
 * value in ColorAdjustmentSettings.
 */
open class AdjustmentToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler),
    SeekSlider.OnChangeListener {
    private val settings = stateHandler[ColorAdjustmentSettings::class]
    private val uiConfig = stateHandler[UiConfigAdjustment::class]
    private var seekSlider: SeekSlider? = null
    /**
     * The bound property that slider moves write to. It is null before the first pick and after a
     * pick with no value, and then slider moves change nothing.
     */
    private var selected: KMutableProperty0<Float>? = null

    override fun getLayoutResource() = R.layout.imgly_panel_tool_option_slider

    override fun getHistorySettings() = arrayOf(ColorAdjustmentSettings::class.java)

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        seekSlider = panelView.findViewById<SeekSlider>(R.id.seekSlider).apply {
            setSteps(200)
            // Hidden until select finds a property to edit, so the user cannot drag a slider that
            // is tied to nothing.
            visibility = View.INVISIBLE
            setOnSeekBarChangeListener(this@AdjustmentToolPanel)
        }
        panelView.findViewById<HorizontalListView>(R.id.optionList).adapter = OptionListAdapter().apply {
            setList(uiConfig.adjustments)
            setOnItemSelectedListener { (it as? AdjustmentEntity)?.let { entity -> select(entity.adjustmentType) } }
        }
    }

    /** Shows the slider of [type] at its value; hue, tint and vignette have no value to set, reset sets all back. */
    protected open fun select(type: AdjustmentType) {
        // After the reset, valueOf gives null for RESET, so the slider is hidden again rather than
        // showing one of the values that was just reset.
        if (type == AdjustmentType.RESET) settings.reset()
        val property = valueOf(type)
        selected = property
        seekSlider?.apply {
            // Gamma is neutral at 1, the others at 0.
            if (type == AdjustmentType.GAMMA) setTextRange(0f, 2f) else setTextRange(-1f, 1f)
            // With no property, the slider is set to 0 while it is hidden.
            value = property?.get() ?: 0f
            visibility = if (property != null) View.VISIBLE else View.INVISIBLE
        }
    }

    /**
     * The references are bound to this settings object, so get and set read and write the live
     * values. The last four types have no float to edit and give null.
     */
    private fun valueOf(type: AdjustmentType): KMutableProperty0<Float>? = when (type) {
        AdjustmentType.BRIGHTNESS -> settings::brightness
        AdjustmentType.CONTRAST -> settings::contrast
        AdjustmentType.SATURATION -> settings::saturation
        AdjustmentType.EXPOSURE -> settings::exposure
        AdjustmentType.GAMMA -> settings::gamma
        AdjustmentType.SHADOWS -> settings::shadow
        AdjustmentType.HIGHLIGHTS -> settings::highlight
        AdjustmentType.SHARPNESS -> settings::sharpness
        AdjustmentType.TEMPERATURE -> settings::temperature
        AdjustmentType.CLARITY -> settings::clarity
        AdjustmentType.BLACKS -> settings::blacks
        AdjustmentType.WHITES -> settings::whites
        AdjustmentType.HUE, AdjustmentType.TINT, AdjustmentType.VIGNETTE, AdjustmentType.RESET -> null
    }

    override fun onValueChanged(bar: SeekSlider, value: Float) {
        // This writes through the bound property, so a move changes the settings at once, with no
        // extra step on release.
        selected?.set(value)
    }

    override fun onValueChangeFinished(bar: SeekSlider, value: Float) {}
}
