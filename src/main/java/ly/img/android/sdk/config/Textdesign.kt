/*
 * Applies a text-design configuration to the UiConfigTextDesign model: the quick canvas actions,
 * the color palette and the removal of design items. A field left null leaves its UI list
 * untouched. A NoClassDefFoundError during applyOn is swallowed, but a palette entry without a
 * color value throws RuntimeException out of the method.
 */
package ly.img.android.sdk.config

import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigTextDesign
import app.model.ColorValue
import items.ColorItem
import items.IconOption
import items.NoColorItem
import items.SpaceItem
import items.ToggleItem

internal class Textdesign {
    var canvasActions: Array<TextdesignCanvasAction>? = null
    var colors: Array<ColorPalette>? = null
    /**
     * Identifiers listed here are removed from the design list, not added to it.
     */
    var items: Array<ExistingItem>? = null

    fun applyOn(settingsList: SettingsList) {
        try {
            val ui = settingsList.getSettingsModel(UiConfigTextDesign::class.java)

            // As in the text tool, only membership counts. The groups are always add/delete,
            // invert/bring-to-front and undo/redo, in that order, and unselected entries are
            // dropped while empty groups are kept.
            this.canvasActions?.let {
                SpaceItem.insertSpaces(
                    list = ui.quickOptionList,
                    groups = listOfNotNull(
                        listOfNotNull(
                            (if (it.contains(TextdesignCanvasAction.ADD)) ToggleItem(5, R.string.pesdk_sticker_button_add, null) else null),
                            (if (it.contains(TextdesignCanvasAction.DELETE)) ToggleItem(2, R.string.pesdk_sticker_button_delete, null) else null),
                        ),
                        listOfNotNull(
                            (if (it.contains(TextdesignCanvasAction.INVERT)) ToggleItem(UiConfigTextDesign.INVERT, R.string.pesdk_textDesign_button_invert, null) else null),
                            (if (it.contains(TextdesignCanvasAction.BRINGTOFRONT)) ToggleItem(1, R.string.pesdk_sticker_button_bringToFront, null) else null)
                        ),
                        listOfNotNull(
                            (if (it.contains(TextdesignCanvasAction.UNDO)) IconOption(
                                3,
                                R.drawable.imgly_icon_undo,
                                false
                            ) else null),
                            (if (it.contains(TextdesignCanvasAction.REDO)) IconOption(
                                4,
                                R.drawable.imgly_icon_redo,
                                false
                            ) else null)
                        )
                    )
                )

            }

            this.colors?.let {
                val listItem = ui.colorList
                listItem.clear()
                // The pipette entry always comes first, ahead of the configured palette colors.
                listItem.add(NoColorItem(R.string.pesdk_common_title_pipettableColor))

                // A palette entry without a color throws part-way through, leaving the colors
                // added so far in the list.
                it.forEach {
                    listItem.add(
                        ColorItem(
                            0,
                            ColorValue(
                                it.color?.value ?: throw RuntimeException("TextDesign color value is not defined")
                            )
                        ).apply { title = it.name }
                    )
                }
            }

            // This removes every existing design item whose id equals some identifier in items,
            // and keeps the rest. An empty array removes nothing.
            this.items?.let { items ->
                ui.designList.removeAll { designItem ->
                    var match = false
                    // The loop checks every identifier, even after a match. For designs [a, b, c]
                    // and items [b, x], only b is removed and the unknown x is ignored.
                    items.forEach {
                        if (designItem.id == it.identifier) {
                            match = true
                        }
                    }
                    match
                }
            }
        } catch (e: NoClassDefFoundError) {

        }
    }
}
