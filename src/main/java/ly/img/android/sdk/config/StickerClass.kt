package ly.img.android.sdk.config

import android.util.Log
import basic.StickerPackBasic
import ui.collection.IdentifiedList
import extra.StickerPackExtra
import items.ActionButton
import items.BackgroundRemovalOption
import items.ButtonItem
import items.ColorOption
import items.DualValueOption
import items.FilterOption
import items.PersonalStickerItem
import items.StickerCanvasSetup
import items.StickerCategory
import items.StickerCategoryBase
import items.StickerItem
import items.StickerItemBase
import items.TitleOption
import ly.img.android.Product
import ly.img.android.pesdk.assets.sticker.animated.StickerPackAnimated
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigSticker
import app.model.Sticker
import model.StickerColor
import res.RemovalDefaults
import res.StickerDefaults

class StickerClass {

    var actions: Array<StickerAction>? = null
    var personalStickers: Boolean? = null
    var canvasActions: Array<StickerCanvasAction>? = null
    var colors: Array<ColorPalette>? = null
    var categories: Array<StickerCategoryClass>? = null
    var defaultPersonalStickerTintMode: TintMode? = null

    fun applyOn(settingsList: SettingsList) {
        // Catching NoClassDefFoundError here skips the whole sticker setup without an error if a
        // required class is missing at runtime.
        try {
            // Fill because we try catch class load error
            val stickerPackList = IdentifiedList<StickerCategoryBase>()
            // stickerPackList is the lookup for configured category identifiers.
            // defaultStickerCategoryPackList is what is shown when no categories are configured.
            val defaultStickerCategoryPackList = IdentifiedList<StickerCategoryBase>()
            // Each pack has its own try, so a missing pack module drops only that pack.
            try {
                stickerPackList.add(StickerPackBasic.stickerCategory())
                defaultStickerCategoryPackList.add(StickerPackBasic.stickerCategory())
            } catch (ignored: NoClassDefFoundError) {
            }

            try {
                stickerPackList.add(StickerPackExtra.stickerCategory())
                defaultStickerCategoryPackList.add(StickerPackExtra.stickerCategory())
            } catch (ignored: NoClassDefFoundError) {
            }

            try {
                stickerPackList.add(StickerPackAnimated.getStickerCategory())
                // The animated pack can always be looked up by identifier, but it is part of the
                // default list only when settingsList.v() is Product.VESDK.
                if (settingsList.v() === Product.VESDK) {
                    defaultStickerCategoryPackList.add(StickerPackAnimated.getStickerCategory())
                }
            } catch (ignored: NoClassDefFoundError) {
            }

            // Collect all stickers in this module
            val internalStickerList = IdentifiedList<StickerItemBase>()

            try {
                internalStickerList += StickerPackBasic.stickerPack()
            } catch (ignored: NoClassDefFoundError) {
            }

            try {
                internalStickerList += StickerPackExtra.stickerPack()
            } catch (ignored: NoClassDefFoundError) {
            }

            try {
                internalStickerList += StickerPackAnimated.getStickerPack()
            } catch (ignored: NoClassDefFoundError) {
            }

            val uiConfigSticker: Settings = settingsList.getSettingsModel(UiConfigSticker::class.java)
            val stickerConfig = uiConfigSticker as UiConfigSticker

            colors?.let { c ->
                // For Sticker tool
                val destList = stickerConfig.b0()
                // Configured colors replace the existing palette instead of extending it.
                destList.clear()
                destList.add(TitleOption(R.string.pesdk_common_title_pipettableColor))
                // A color without a value throws. Options added before that color stay in the
                // cleared list.
                for (color in c) destList += ColorOption(color.name, StickerColor(color.color?.value
                        ?: throw RuntimeException("Sticker color value is not defined")))
            }

            defaultPersonalStickerTintMode?.let {
                // This is assigned on Sticker rather than on settingsList, so it outlives this
                // call.
                Sticker.defaultOptions =
                          when (it) {
                        TintMode.NONE -> Sticker.StickerOptions.NO_OPTIONS
                        TintMode.SOLID -> Sticker.StickerOptions.SOLID
                        TintMode.COLORIZED -> Sticker.StickerOptions.COLORIZED
                        TintMode.ADJUSTMENTS -> Sticker.StickerOptions.ADJUSTMENT_OPTIONS
                    }
            }

            actions?.let { a ->
                // For Sticker tool
                val destList = stickerConfig.X()
                destList.clear()
                a.forEach { stickerAction ->
                    when(stickerAction) {
                        StickerAction.BRIGHTNESS -> destList += FilterOption(12)
                        StickerAction.COLOR -> {
                            // COLOR adds two options.
                            destList += DualValueOption(2, 0)
                            destList += DualValueOption(1, 0)
                        }
                        StickerAction.CONTRAST -> destList += FilterOption(10)
                        StickerAction.OPACITY -> destList += FilterOption(13)
                        StickerAction.REPLACE -> destList += FilterOption(14)
                        StickerAction.SATURATION -> destList += FilterOption(11)
                        StickerAction.STRAIGHTEN -> destList += FilterOption(5)
                        StickerAction.REMOVE_BACKGROUND -> destList += BackgroundRemovalOption(15, RemovalDefaults.labelRes, StickerDefaults.iconRes)
                    }
                }
            }

            canvasActions?.let { c ->
                // For Sticker tool
                StickerCanvasSetup.populate(
                        itemList = stickerConfig.Y(),
                        groups = listOf(
                                listOf(
                                        ButtonItem(0, R.string.pesdk_sticker_button_add, ImageSource.create(R.drawable.imgly_icon_add)).takeIf { StickerCanvasAction.ADD in c },
                                        ButtonItem(7, R.string.pesdk_sticker_button_delete, ImageSource.create(R.drawable.imgly_icon_delete)).takeIf { StickerCanvasAction.DELETE in c }
                                ),
                                listOf(
                                        ButtonItem(3, R.string.pesdk_sticker_button_flipH, ImageSource.create(R.drawable.imgly_icon_horizontal_flip)).takeIf { StickerCanvasAction.FLIP in c },
                                        ButtonItem(6, R.string.pesdk_sticker_button_bringToFront, ImageSource.create(R.drawable.imgly_icon_to_front)).takeIf { StickerCanvasAction.BRINGTOFRONT in c }
                                ),
                                listOf(
                                        ActionButton(9, R.drawable.imgly_icon_undo, false).takeIf { StickerCanvasAction.UNDO in c },
                                        ActionButton(8, R.drawable.imgly_icon_redo, false).takeIf { StickerCanvasAction.REDO in c }
                                )
                        )
                )
            }

            val categoryList = categories
            // With no categories configured, the default packs are used, with the personal sticker
            // item first when enabled.
            if (categoryList == null) {
                // Init resolve lookup list
                stickerConfig.f0(ArrayList<StickerCategoryBase>(defaultStickerCategoryPackList).apply {
                    if (personalStickers == true)
                        add(0, PersonalStickerItem())
                })
            } else {
                // For Sticker tool
                val assetConfig = settingsList.a()

                // Init resolve lookup list
                val uiSettingsStickerEntityList = stickerConfig.d0()
                uiSettingsStickerEntityList.clear()
                // The personal sticker item always comes before the configured categories.
                if (personalStickers == true) uiSettingsStickerEntityList.add(PersonalStickerItem())

                for (stickerCateg in categoryList) {
                    val identifier = stickerCateg.identifier
                            ?: throw RuntimeException("Sticker category must have an identifier")
                    val stickerCategTmpl: StickerCategoryBase? = stickerPackList.findById(identifier, true)

                    // A null items array means the bundled category is reused. An empty array
                    // creates an empty custom category.
                    val items = stickerCateg.items?.map { stickerItemClass ->
                        val itemIdentifier = stickerItemClass.identifier
                                ?: throw RuntimeException("Sticker item must have an identifier")
                        // A bundled sticker with this identifier is changed in place, so the new
                        // name and thumbnail also show wherever that item is used.
                        internalStickerList.findById(itemIdentifier)?.apply {
                                stickerItemClass.name?.let { name = it }
                                stickerItemClass.thumbnailURI?.uri?.let { thumbnail = ImageSource.create(it) }
                        } as? StickerItem
                                ?: stickerItemClass.stickerURI?.uri?.let { ImageSource.create(it) }?.let { stickerSource ->
                                    Sticker(
                                            itemIdentifier,
                                            stickerSource,
                                            when (stickerItemClass.tintMode) {
                                                // A missing tint mode means no options. Per-item
                                                // SOLID and COLORIZED map to the *_STICKER options,
                                                // unlike the default tint mode.
                                                null, TintMode.NONE -> Sticker.StickerOptions.NO_OPTIONS
                                                TintMode.SOLID -> Sticker.StickerOptions.SOLID_STICKER
                                                TintMode.COLORIZED -> Sticker.StickerOptions.COLORIZED_STICKER
                                                TintMode.ADJUSTMENTS -> Sticker.StickerOptions.ADJUSTMENT_OPTIONS
                                            }).also {
                                        // The sticker is registered in the asset config so the UI
                                        // item can resolve it by identifier.
                                        assetConfig.W(true, it)
                                    }.run {
                                        StickerItem(
                                            itemIdentifier,
                                            stickerItemClass.name,
                                            stickerItemClass.thumbnailURI?.uri?.let { ImageSource.create(it) }
                                                    ?: stickerItemClass.stickerURI?.uri?.let { ImageSource.create(it) })
                                    }
                                } ?: throw RuntimeException("Sticker stickerURI is missing")
                    }

                    if (items != null) {
                        uiSettingsStickerEntityList.add(StickerCategory(
                            identifier,
                            stickerCateg.name ?: stickerCategTmpl?.name,
                            stickerCateg.thumbnailURI?.uri?.let { ImageSource.create(it) } ?:
                            stickerCategTmpl?.thumbnail ?:
                            ImageSource.create(stickerCateg.items?.firstOrNull { it.thumbnailURI?.uri != null }?.thumbnailURI?.uri) ?:
                            ImageSource.create(R.drawable.imgly_broken_or_missing_file),
                            items))
                    } else {
                        // An unknown identifier without items is only logged and skipped, not
                        // treated as an error.
                        if (stickerCategTmpl == null) {
                            Log.i("ConfigLoader", "Does not found sticker category with id ".plus(identifier))
                        } else {
                            // The bundled template is changed in place and then added to the list
                            // itself.
                            stickerCateg.thumbnailURI?.uri?.let { uri ->
                                stickerCategTmpl.thumbnail = ImageSource.create(uri)
                            }
                            stickerCateg.name?.let { stickerCategTmpl.name = it }
                            uiSettingsStickerEntityList += stickerCategTmpl
                        }
                    }
                }
            }
        } catch (ignored: NoClassDefFoundError) {
        }
    }

}
