package ly.img.android.pesdk.ui.panels

import androidx.annotation.Keep
import items.FontItem
import ly.img.android.pesdk.backend.model.config.TextStickerConfig
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * The fonts of the text tool (imgly_tool_text_font), each shown in itself; a click sets the font
 * of the selected text layer.
 */
open class TextFontToolPanel @Keep constructor(stateHandler: StateHandler) : TextListToolPanel<FontItem>(stateHandler) {
    override val itemList get() = uiConfigText.fontList

    override fun holds(config: TextStickerConfig, item: FontItem) = item.font == config.font

    override fun setItem(config: TextStickerConfig?, item: FontItem) {
        config?.font = item.font
    }
}
