/*
 * Copies a parsed text-tool configuration onto the editor's UiConfigText settings model and the
 * asset config. Each nullable field works as an override: when it is null, the matching UI list is
 * left as it was, except fonts, which then falls back to the default font items. When a field is
 * set, its list is cleared and rebuilt in array order. Configured fonts are first looked up among
 * the default font items by identifier, and otherwise registered as a new FontAsset from their
 * URI. A NoClassDefFoundError anywhere in applyOn ends it silently, keeping whatever steps had
 * already run.
 */
package ly.img.android.sdk.config

import android.graphics.Paint
import android.util.Log
import items.AlignItem
import items.ColorItem
import items.FontItem
import items.IconOption
import items.NoColorItem
import items.SpaceItem
import items.ToggleItem
import ui.collection.IdentifiedList
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigText
import app.model.FontAsset
import app.model.ColorValue

internal class Text {
    /**
     * Ordered list of tool buttons: each entry becomes one option item, in the given order and
     * with duplicates kept.
     */
    var actions: Array<TextAction>? = null
    /**
     * Only membership matters here, not order or duplicates, because the quick options are always
     * built in a fixed order.
     */
    var canvasActions: Array<StickerCanvasAction>? = null
    var backgroundColors: Array<ColorPalette>? = null
    var fonts: Array<FontElement>? = null
    var textColors: Array<ColorPalette>? = null
    var defaultTextColor: Color? = null
    /**
     * Written to UiConfigText.allowEmojis on every applyOn that reaches its end, so leaving it
     * false turns emojis off.
     */
    var allowEmojis = false

    fun applyOn(settingsList: SettingsList) {
        try {
            // Lookup table of the default font items. If loading them throws NoClassDefFoundError,
            // the table stays empty and every configured font then needs a URI.
            val allFonts = IdentifiedList<FontItem>().apply {
                try {
                    addAll(UiConfigText.defaultFontItems())
                } catch (e: NoClassDefFoundError) {
                }

            }

            val config = settingsList.getAssetConfig()
            val ui = settingsList.getSettingsModel(UiConfigText::class.java)


            // A null actions array keeps the existing options, while an empty array clears them
            // all.
            this.actions?.let {
                ui.optionList.apply {
                    clear()
                    it.forEach {
                        add(
                            when (it) {
                                // The when is exhaustive over TextAction, so any new constant must
                                // get a branch here.
                                TextAction.FONT -> ToggleItem(2, R.string.pesdk_text_button_font, null)
                                TextAction.COLOR -> ColorItem(
                                    3, R.string.pesdk_text_button_color,
                                    0
                                )

                                TextAction.BACKGROUNDCOLOR -> ColorItem(
                                    4, R.string.pesdk_text_button_backgroundColor,
                                    0
                                )

                                TextAction.ALIGNMENT -> AlignItem(
                                    5,
                                    Paint.Align.CENTER
                                )
                            }
                        )
                    }
                }
            }


            this.canvasActions?.let {
                // Builds three groups in a fixed order: add/delete, bring-to-front, undo/redo.
                // listOfNotNull drops the unselected entries, so for example [REDO, DELETE] gives
                // the groups [delete], [], [redo]. The empty group is still passed on to
                // SpaceItem.insertSpaces.
                SpaceItem.insertSpaces(
                    list = ui.quickOptionList,
                    groups = listOfNotNull(
                        listOfNotNull(
                            (if (it.contains(StickerCanvasAction.ADD)) ToggleItem(0, R.string.pesdk_text_button_add, null) else null),
                            (if (it.contains(StickerCanvasAction.DELETE)) ToggleItem(9, R.string.pesdk_text_button_delete, null) else null)
                        ),
                        listOfNotNull(if (it.contains(StickerCanvasAction.BRINGTOFRONT)) ToggleItem(
                            8, R.string.pesdk_sticker_button_bringToFront, null
                        ) else null),
                        listOfNotNull(
                            (if (it.contains(StickerCanvasAction.UNDO)) IconOption(
                                11,
                                R.drawable.imgly_icon_undo,
                                false
                            ) else null),
                            (if (it.contains(StickerCanvasAction.REDO)) IconOption(
                                12,
                                R.drawable.imgly_icon_redo,
                                false
                            ) else null),
                        )
                    )
                )

            }

            this.fonts?.let {
                ui.fontList.apply fontList@{
                    clear()
                    it.forEach {
                        // A missing identifier throws RuntimeException out of applyOn, since only
                        // NoClassDefFoundError is caught. Fonts added before it stay in the list.
                        val fontId = it.identifier
                            ?: throw RuntimeException("Font identifier needs to be not null")

                        (allFonts.findById(fontId)?.apply {
                            // A matching default font item is reused and renamed only when a name
                            // is given.
                            it.name?.let {
                                title = it
                            }
                        } ?: it.fontURI?.uri?.let { uri ->
                            val font = FontAsset(fontId, it.name, uri).also { font -> config.addConfigs(font) }
                            FontItem(font)
                        })?.let {
                            // A font with neither a default match nor a URI is logged and skipped,
                            // and the loop continues with the next font.
                            add(it)
                        }
                            ?: Log.e("ConfigLoader", "Cant find font with id $fontId")
                    }
                }
            }

            // Without configured fonts, the default font pack is used
            if (fonts == null) {
                // This runs after the block above, so it fills the list only when no fonts array
                // was given. An empty array still leaves the font list empty.
                ui.fontList.setAll(UiConfigText.defaultFontItems())
            }

            defaultTextColor?.let {
                ui.defaultTextColor = it.value
            }

            this.textColors?.let {
                val listItem = ui.textColorList
                listItem.clear()
                // The pipette entry is always added first, so the configured colors start at index
                // 1.
                listItem.add(NoColorItem(R.string.pesdk_common_title_pipettableColor))

                // Every palette entry needs a color. A missing one throws RuntimeException and
                // leaves the list partly filled.
                it.forEach {
                    listItem.add(
                        ColorItem(
                            0,
                            ColorValue(
                                it.color?.value ?: throw RuntimeException("Text color value is not defined")
                            )
                        ).apply { title = it.name }
                    )
                }
            }

            // Same rebuild as for the text colors, but applied to the background color list.
            this.backgroundColors?.let {
                val listItem = ui.backgroundColorList
                listItem.clear()
                listItem.add(NoColorItem(R.string.pesdk_common_title_pipettableColor))

                it.forEach {
                    listItem.add(
                        ColorItem(
                            0,
                            ColorValue(
                                it.color?.value ?: throw  RuntimeException("Text background color value is not defined")
                            )
                        ).apply { title = it.name }
                    )
                }
            }

            // Emoji support is a global switch
            UiConfigText.allowEmojis = this.allowEmojis

        } catch (e: NoClassDefFoundError) {

        }
    }
}
