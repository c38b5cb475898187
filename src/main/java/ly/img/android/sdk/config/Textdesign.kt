package ly.img.android.sdk.config

import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigTextDesign
import app.model.d_2
import xo.b0_2
import xo.f0_2
import xo.g0_2
import xo.i0_2
import xo.i_2
import xo.u_2

/**
 * A null field leaves the matching text design setting unchanged. Only NoClassDefFoundError is
 * swallowed.
 */
internal class Textdesign {
    var canvasActions: Array<TextdesignCanvasAction>? = null
    var colors: Array<ColorPalette>? = null
    var items: Array<ExistingItem>? = null

    fun applyOn(settingsList: SettingsList) {
        try {
            val ui = settingsList.getSettingsModel(UiConfigTextDesign::class.java) as UiConfigTextDesign

            // Only membership counts. Buttons appear in three fixed groups: add/delete,
            // invert/bring to front, undo/redo.
            this.canvasActions?.let {
                b0_2.b(
                    list = ui.d0(),
                    groups = listOfNotNull(
                        listOfNotNull(
                            (if (it.contains(TextdesignCanvasAction.ADD)) i0_2(5) else null),
                            (if (it.contains(TextdesignCanvasAction.DELETE)) i0_2(2) else null),
                        ),
                        listOfNotNull(
                            (if (it.contains(TextdesignCanvasAction.INVERT)) g0_2(0) else null),
                            (if (it.contains(TextdesignCanvasAction.BRINGTOFRONT)) i0_2(1) else null)
                        ),
                        listOfNotNull(
                            (if (it.contains(TextdesignCanvasAction.UNDO)) u_2(
                                3,
                                R.drawable.imgly_icon_undo,
                                false
                            ) else null),
                            (if (it.contains(TextdesignCanvasAction.REDO)) u_2(
                                4,
                                R.drawable.imgly_icon_redo,
                                false
                            ) else null)
                        )
                    )
                )

            }

            // The pipette entry comes first. A palette entry without a color throws a
            // RuntimeException that escapes applyOn, leaving the list partly filled.
            this.colors?.let {
                val listItem = ui.e0()
                listItem.clear()
                listItem.add(i_2(R.string.pesdk_common_title_pipettableColor))

                it.forEach {
                    listItem.add(
                        f0_2(
                            it.name,
                            d_2(
                                it.color?.value ?: throw RuntimeException("TextDesign color value is not defined")
                            )
                        )
                    )
                }
            }

            // This removes every existing design item whose p() equals some identifier in items,
            // and keeps the rest. An empty array removes nothing.
            this.items?.let { items ->
                ui.f0().removeAll { designItem ->
                    var match = false
                    items.forEach {
                        // The loop does not stop at the first match. Duplicate identifiers in
                        // items therefore have no extra effect.
                        if (designItem.p() == it.identifier) {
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
