package ly.img.android.sdk.config

import android.graphics.Paint
import android.util.Log
import ui.collection.a_2
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigText
import app.model.d_2
import app.model.f_2
import xo.b0_2
import xo.h_2
import xo.i_2
import xo.j0_2
import xo.k0_2
import xo.l0_2
import xo.m0_2
import xo.q_2
import xo.u_2

/**
 * Each setting left null leaves the matching UI setting as it is, except fonts, where null selects
 * the default font pack.
 */
internal class Text {
    var actions: Array<TextAction>? = null
    var canvasActions: Array<StickerCanvasAction>? = null
    var backgroundColors: Array<ColorPalette>? = null
    var fonts: Array<FontElement>? = null
    var textColors: Array<ColorPalette>? = null
    var defaultTextColor: Color? = null
    var allowEmojis = false;

    /**
     * Only NoClassDefFoundError is swallowed, and it skips the remaining steps while keeping those
     * already applied. A RuntimeException from a bad font or color propagates and leaves that list
     * partly filled.
     */
    fun applyOn(settingsList: SettingsList) {
        try {
            // Fonts from both packs are pooled for lookup by identifier. A pack whose classes are
            // not present contributes nothing instead of aborting the whole config.
            val allFonts = a_2<q_2>().apply {
                try {
                    addAll(nl.a_2.getFontPack())
                } catch (e: NoClassDefFoundError) {
                }
                try {
                    addAll(ql.a_2.getFontPack())
                } catch (e: NoClassDefFoundError) {
                }

            }

            val config = settingsList.a()
            val ui = settingsList.getSettingsModel(UiConfigText::class.java) as UiConfigText


            // The tool list is replaced in the order of actions, so a duplicate entry shows up
            // twice and an empty array leaves no tools.
            this.actions?.let {
                ui.m0().apply {
                    clear()
                    it.forEach {
                        add(
                            when (it) {
                                TextAction.FONT -> l0_2(2)
                                TextAction.COLOR -> k0_2(
                                    3,
                                    0
                                )

                                TextAction.BACKGROUNDCOLOR -> k0_2(
                                    4,
                                    0
                                )

                                TextAction.ALIGNMENT -> j0_2(
                                    5,
                                    Paint.Align.CENTER
                                )
                            }
                        )
                    }
                }
            }


            // Only membership in canvasActions matters. Buttons always come in this fixed group
            // order, whatever order the array has.
            this.canvasActions?.let {
                b0_2.b(
                    list = ui.n0(),
                    groups = listOfNotNull(
                        listOfNotNull(
                            (if (it.contains(StickerCanvasAction.ADD)) m0_2(0) else null),
                            (if (it.contains(StickerCanvasAction.DELETE)) m0_2(9) else null)
                        ),
                        listOfNotNull(if (it.contains(StickerCanvasAction.BRINGTOFRONT)) m0_2(
                            8
                        ) else null),
                        listOfNotNull(
                            (if (it.contains(StickerCanvasAction.UNDO)) u_2(
                                11,
                                R.drawable.imgly_icon_undo,
                                false
                            ) else null),
                            (if (it.contains(StickerCanvasAction.REDO)) u_2(
                                12,
                                R.drawable.imgly_icon_redo,
                                false
                            ) else null),
                        )
                    )
                )

            }

            // Each font is resolved in order: a pooled font with the same identifier, renamed if a
            // name is given; otherwise a font registered from fontURI. With neither, it is logged
            // and skipped. A missing identifier throws.
            this.fonts?.let {
                ui.j0().apply fontList@{
                    clear()
                    it.forEach {
                        val fontId = it.identifier
                            ?: throw RuntimeException("Font identifier needs to be not null")

                        ((allFonts.d0(fontId) as q_2?)?.apply {
                            it.name?.let {
                                l(it)
                            }
                        } ?: it.fontURI?.uri?.let { uri ->
                            config.W(true, f_2(fontId, uri))
                            q_2(fontId, it.name)
                        })?.let {
                            add(it)
                        }
                            ?: Log.e("ConfigLoader", "Cant find font with id $fontId")
                    }
                }
            }

            // Without configured fonts, the default font pack is used
            if (fonts == null) {
                // This runs only when fonts is null. An empty array has already cleared the list
                // above and keeps it empty.
                ui.u0(nl.a_2.getFontPack())
            }

            defaultTextColor?.let {
                ui.s0(it.value)
            }

            // The pipette entry always comes first, ahead of the configured colors. A palette
            // entry without a color throws after the earlier ones were added.
            this.textColors?.let {
                val listItem = ui.p0()
                listItem.clear()
                listItem.add(i_2(R.string.pesdk_common_title_pipettableColor))

                it.forEach {
                    listItem.add(
                        h_2(
                            it.name,
                            d_2(
                                it.color?.value ?: throw RuntimeException("Text color value is not defined")
                            )
                        )
                    )
                }
            }

            // This follows the same rules as textColors: pipette first, and a missing color
            // throws.
            this.backgroundColors?.let {
                val listItem = ui.o0()
                listItem.clear()
                listItem.add(i_2(R.string.pesdk_common_title_pipettableColor))

                it.forEach {
                    listItem.add(
                        h_2(
                            it.name,
                            d_2(
                                it.color?.value ?: throw  RuntimeException("Text background color value is not defined")
                            )
                        )
                    )
                }
            }

            // Emoji support is a global switch
            om.q_2.p0 = this.allowEmojis

        } catch (e: NoClassDefFoundError) {

        }
    }
}
