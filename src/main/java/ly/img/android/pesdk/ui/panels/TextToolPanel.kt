/*
 * A single text field feeds acceptText from either the accept button or any editor action.
 * Accepting stores the trimmed text in UiStateText, which fills the field the next time no layer
 * is being edited. If the selected text layer is in edit mode, it gets the text and the tool is
 * left. Otherwise a new text layer is added and selected, built from UiStateText's alignment and
 * colours and UiConfigText's default font, and the text options tool replaces this one.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.view.View
import android.widget.EditText
import androidx.annotation.Keep
import ly.img.android.Event
import ly.img.android.pesdk.backend.model.config.TextStickerConfig
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.state.UiConfigText
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.model.state.UiStateText
import resources.R

/**
 * The text tool (imgly_tool_text): the input of a text. Accepting it adds a text layer with the
 * text and opens the options of that layer, or, opened from the options' edit (their text is then
 * in edit mode), writes it into that layer and goes back to them; an empty text adds none.
 */
open class TextToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {
    private val layerListSettings = stateHandler[LayerListSettings::class]
    private val uiConfigText = stateHandler[UiConfigText::class]
    private val uiStateText = stateHandler[UiStateText::class]
    private var textInput: EditText? = null

    /**
     * Any selection that is not a text layer in edit mode counts as none, so accepting creates a
     * new layer rather than overwriting the selection.
     */
    private val selectedTextLayer: TextLayerSettings?
        get() = (layerListSettings.selectedLayer as? TextLayerSettings)?.takeIf { it.isInEditMode() }

    override fun getLayoutResource() = R.layout.imgly_panel_tool_text

    override fun getHistorySettings(): Array<Class<out Settings<*>>> = arrayOf(LayerListSettings::class.java)

    override val licenseFeature get() = Event.TEXT

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        textInput = panelView.findViewById<EditText>(R.id.textInput).apply {
            // The edited layer's text comes first. Without one, the last accepted text held in
            // UiStateText is shown.
            setText(selectedTextLayer?.stickerConfig?.text ?: uiStateText.text)
            // Every editor action, whatever its id, accepts the text and reports itself handled by
            // returning true.
            setOnEditorActionListener { _, _, _ -> acceptText().let { true } }
        }
        panelView.findViewById<View>(R.id.acceptTextButton).setOnClickListener { acceptText() }
    }

    open fun acceptText() {
        val text = textInput?.text?.toString()?.trim().orEmpty()
        val menuState = stateHandler[UiStateMenu::class]
        // Input that is empty after trimming, such as "   ", leaves the tool without touching
        // UiStateText or any layer.
        if (text.isEmpty()) {
            menuState.leaveTool(false)
            return
        }
        // Stored before the branch, so both editing and creating remember the text.
        uiStateText.setText(text)
        val selected = selectedTextLayer
        if (selected != null) {
            selected.stickerConfig.text = text
            // Tells the layer its config changed after the text was written into it.
            selected.markConfigChanged()
            menuState.leaveTool(false)
            return
        } else {
            val layer = TextLayerSettings(
                TextStickerConfig(text, uiStateText.alignment, uiConfigText.defaultFont, uiStateText.textColor, uiStateText.backgroundColor)
            )
            layerListSettings.addLayer(layer)
            layerListSettings.selectLayer(layer)
        }
        // Only the create branch reaches this line, because the edit branch returned above.
        menuState.replaceToolById("imgly_tool_text_options")
    }
}
