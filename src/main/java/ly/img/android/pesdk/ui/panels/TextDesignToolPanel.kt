/*
 * The panel keeps the text field and a pending inverted flag as its own state, while design and
 * colour clicks go straight into UiStateTextDesign. No layer changes until acceptText runs. On
 * accept, four values are written either into the selected text design layer in edit mode or into
 * a newly created, added and selected layer: the trimmed text, the design found by
 * UiStateTextDesign's design name, that state's colour, and the inverted flag. A new layer then
 * replaces this tool with its layer tool. Editing an existing layer, or accepting an empty text,
 * leaves the tool.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.view.View
import android.widget.EditText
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
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.model.state.UiStateTextDesign
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import resources.R
import kotlin.random.Random

/**
 * The text design tool (imgly_tool_text_design): the designs, the text input, the colours and the
 * invert option, as UiStateTextDesign holds them. Accepting adds a text design layer with the text,
 * the design, the colour and a new seed, whose options then open, or writes them into the
 * selected one while it is in edit mode; an empty text adds none.
 */
open class TextDesignToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {
    private val layerListSettings = stateHandler[LayerListSettings::class]
    private val uiConfig = stateHandler[UiConfigTextDesign::class]
    private val uiState = stateHandler[UiStateTextDesign::class]
    private var textInput: EditText? = null
    private var inverted = false

    /**
     * Only a selected text design layer that is in edit mode counts. Any other selection is
     * treated as none, so accepting creates a new layer.
     */
    private val selectedLayer: TextDesignLayerSettings?
        get() = (layerListSettings.selectedLayer as? TextDesignLayerSettings)?.takeIf { it.isInEditMode() }

    override fun getLayoutResource() = R.layout.imgly_panel_tool_text_design

    override fun getHistorySettings(): Array<Class<out Settings<*>>> = arrayOf(LayerListSettings::class.java)

    override val licenseFeature get() = Event.TEXT_DESIGN

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        val selected = selectedLayer
        // The flag starts from the edited layer, or false if there is none. Quick option clicks
        // toggle only this local copy until accept.
        inverted = selected?.isInverted ?: false
        textInput = panelView.findViewById<EditText>(R.id.textInput).apply { setText(selected?.text ?: "") }
        panelView.findViewById<View>(R.id.acceptTextButton).setOnClickListener { acceptText() }
        panelView.findViewById<HorizontalListView>(R.id.optionsList).setAdapter(OptionListAdapter().apply {
            setList(uiConfig.designList + uiConfig.colorList)
            setOnItemClickListener {
                when (it) {
                    is TextDesignItem -> uiState.setDesignName(it.id)
                    is ColorItem -> uiState.setColor(it.color)
                }
            }
        })
        panelView.findViewById<HorizontalListView>(R.id.quickOptionList).setAdapter(OptionListAdapter().apply {
            setList(uiConfig.quickOptionList)
            // Every quick option click toggles the flag, whichever quick option item was clicked.
            setOnItemClickListener { inverted = !inverted }
        })
    }

    open fun acceptText() {
        // A null field (before attach) or whitespace-only input becomes an empty string, which
        // goes straight to leaving the tool.
        val text = textInput?.text?.toString()?.trim().orEmpty()
        val menuState = stateHandler[UiStateMenu::class]
        if (text.isNotEmpty()) {
            // first throws if no design item has the id held as designName, so UiStateTextDesign's
            // design name must match an entry of designList.
            val design = uiConfig.designList.first { it.id == uiState.designName }.design
            val edited = selectedLayer
            // A new layer gets a fresh seed from Random.nextLong. An edited layer keeps the seed
            // it already has.
            val layer = edited ?: TextDesignLayerSettings(design, text, Random.nextLong(), uiState.color).also {
                layerListSettings.addLayer(it)
                layerListSettings.selectLayer(it)
            }
            // For a new layer these writes repeat the constructor's values, but they are what
            // update an edited layer.
            layer.textDesign = design
            layer.text = text
            layer.color = uiState.color
            layer.isInverted = inverted
            saveLocalState()
            // a new layer's options open in place of this tool
            if (edited == null) {
                menuState.replaceToolById(layer.getLayerToolId())
                return
            }
        }
        menuState.leaveTool(false)
    }
}
