/*
 * Copies optional sticker-tool settings onto the UiConfigSticker model of a SettingsList. applyOn
 * first collects the built-in sticker categories and single stickers from packs that may be
 * missing at runtime, with each pack guarded against NoClassDefFoundError. It then overwrites the
 * color list, default tint options, option list, quick actions and sticker lists, but only for
 * fields that are non-null. Configured categories are matched against the built-in packs or built
 * from their URIs, and new stickers are also registered in the asset config. A missing identifier,
 * color value or sticker URI throws RuntimeException, which applyOn does not catch.
 */
package ly.img.android.sdk.config

import android.util.Log
import basic.StickerPackBasic
import ui.collection.IdentifiedList
import extra.StickerPackExtra
import items.ActionItem
import items.ColorItem
import items.IconOption
import model.IdItem
import items.NoColorItem
import items.ResourceToggleItem
import items.SimpleOption
import items.SpaceItem
import items.StickerCategoryItem
import items.StickerItem
import items.ValueOption
import ly.img.android.Product
import ly.img.android.pesdk.assets.sticker.animated.StickerPackAnimated
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigSticker
import app.model.Sticker
import app.model.ColorValue

/**
 * Every nullable field means "leave this setting as it is" when null, so only the fields that were
 * set change the SettingsList.
 */
class StickerClass {

    var actions: Array<StickerAction>? = null
    /**
     * Only true adds the personal category; null and false behave the same.
     */
    var personalStickers: Boolean? = null
    var canvasActions: Array<StickerCanvasAction>? = null
    internal var colors: Array<ColorPalette>? = null
    var categories: Array<StickerCategoryClass>? = null
    /**
     * Applied globally through Sticker.defaultOptions, not per category or per item.
     */
    internal var defaultPersonalStickerTintMode: TintMode? = null

    fun applyOn(settingsList: SettingsList) {
        // This outer catch also swallows NoClassDefFoundError thrown by later steps, so applyOn
        // can stop silently after some settings are already applied.
        try {
            // Fill because we try catch class load error
            val stickerPackList = IdentifiedList<StickerCategoryItem>()
            // stickerPackList is used for lookup by identifier, while
            // defaultStickerCategoryPackList becomes the sticker lists only when categories is
            // null.
            val defaultStickerCategoryPackList = IdentifiedList<StickerCategoryItem>()
            try {
                // Each pack has its own try, so an absent pack skips only that pack and the others
                // are still collected.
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
                // When the animated pack is present, it is always added to the lookup list.
                stickerPackList.add(StickerPackAnimated.getStickerCategory())
                // The animated pack can always be looked up by identifier, but it is part of the
                // default list only when settingsList.getConfig() is Product.VESDK.
                if (settingsList.getConfig() === Product.VESDK) {
                    defaultStickerCategoryPackList.add(StickerPackAnimated.getStickerCategory())
                }
            } catch (ignored: NoClassDefFoundError) {
            }

            // Collect all stickers in this module
            val internalStickerList = IdentifiedList<StickerItem>()

            try {
                // Single stickers from all present packs, looked up by item identifier when a
                // configured category lists its items.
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

            val stickerConfig = settingsList.getSettingsModel(UiConfigSticker::class.java)

            colors?.let { c ->
                // For Sticker tool
                val destList = stickerConfig.stickerColorList
                // The list is cleared first and the no-color entry is added before the palette, so
                // it always sits at index 0; palette entries keep their order.
                destList.clear()
                destList.add(NoColorItem(R.string.pesdk_common_title_pipettableColor))
                for (color in c) destList += ColorItem(0, ColorValue(color.color?.value
                        ?: throw RuntimeException("Sticker color value is not defined"))).apply { title = color.name }
            }

            defaultPersonalStickerTintMode?.let {
                // This mapping uses AS_IS and COLORIZED for SOLID and COLORIZED, while per-item
                // tint modes further down map to SOLID_STICKER and COLORIZED_STICKER.
                Sticker.defaultOptions =
                          when (it) {
                        TintMode.NONE -> Sticker.StickerOptions.NO_OPTIONS
                        TintMode.SOLID -> Sticker.StickerOptions.AS_IS
                        TintMode.COLORIZED -> Sticker.StickerOptions.COLORIZED
                        TintMode.ADJUSTMENTS -> Sticker.StickerOptions.ADJUSTMENT_OPTIONS
                    }
            }

            actions?.let { a ->
                // For Sticker tool
                val destList = stickerConfig.optionList
                // Options follow the order of the actions array, and a repeated action adds its
                // entries again.
                destList.clear()
                a.forEach { stickerAction ->
                    when(stickerAction) {
                        StickerAction.BRIGHTNESS -> destList += SimpleOption(12)
                        StickerAction.COLOR -> {
                            // COLOR contributes two entries, so two colors give four entries in
                            // the option list.
                            destList += ValueOption(2, 0)
                            destList += ValueOption(1, 0)
                        }
                        StickerAction.CONTRAST -> destList += SimpleOption(10)
                        StickerAction.OPACITY -> destList += SimpleOption(13)
                        StickerAction.REPLACE -> destList += SimpleOption(14)
                        StickerAction.SATURATION -> destList += SimpleOption(11)
                        StickerAction.STRAIGHTEN -> destList += SimpleOption(5)
                        StickerAction.REMOVE_BACKGROUND -> destList += ResourceToggleItem(15, R.string.pesdk_tools_menu, R.drawable.imgly_icon_tool_menu)
                    }
                }
            }

            // takeIf yields null for each action not in c, so the groups keep fixed positions with
            // null gaps; for c = [ADD, UNDO] they are [[add, null], [null, null], [undo, null]].
            canvasActions?.let { c ->
                // For Sticker tool
                SpaceItem.insertSpaces(
                        list = stickerConfig.quickOptionList,
                        groups = listOf(
                                listOf(
                                        ActionItem(0, R.string.pesdk_sticker_button_add, ImageSource.create(R.drawable.imgly_icon_add)).takeIf { StickerCanvasAction.ADD in c },
                                        ActionItem(7, R.string.pesdk_sticker_button_delete, ImageSource.create(R.drawable.imgly_icon_delete)).takeIf { StickerCanvasAction.DELETE in c }
                                ),
                                listOf(
                                        ActionItem(3, R.string.pesdk_sticker_button_flipH, ImageSource.create(R.drawable.imgly_icon_horizontal_flip)).takeIf { StickerCanvasAction.FLIP in c },
                                        ActionItem(6, R.string.pesdk_sticker_button_bringToFront, ImageSource.create(R.drawable.imgly_icon_to_front)).takeIf { StickerCanvasAction.BRINGTOFRONT in c }
                                ),
                                listOf(
                                        IconOption(9, R.drawable.imgly_icon_undo, false).takeIf { StickerCanvasAction.UNDO in c },
                                        IconOption(8, R.drawable.imgly_icon_redo, false).takeIf { StickerCanvasAction.REDO in c }
                                )
                        )
                )
            }

            val categoryList = categories
            // With no categories configured, the default packs are used, and a personal category
            // is put at index 0 when personalStickers is true.
            if (categoryList == null) {
                // Init resolve lookup list
                stickerConfig.setStickerLists(ArrayList<IdItem>(defaultStickerCategoryPackList).apply {
                    if (personalStickers == true)
                        add(0, StickerCategoryItem("imgly_sticker_category_personal", R.string.pesdk_sticker_personal_name, null, ArrayList()))
                })
            } else {
                // For Sticker tool
                val assetConfig = settingsList.getAssetConfig()

                // Init resolve lookup list
                val uiSettingsStickerEntityList = stickerConfig.stickerLists
                // The list is rebuilt in the configured category order, with the personal category
                // first when enabled.
                uiSettingsStickerEntityList.clear()
                if (personalStickers == true) uiSettingsStickerEntityList.add(StickerCategoryItem("imgly_sticker_category_personal", R.string.pesdk_sticker_personal_name, null, ArrayList()))

                for (stickerCateg in categoryList) {
                    val identifier = stickerCateg.identifier
                            ?: throw RuntimeException("Sticker category must have an identifier")
                    // The built-in category with the same identifier, or null; it supplies a
                    // fallback icon and title, or the whole category when no items are given.
                    val stickerCategTmpl: StickerCategoryItem? = stickerPackList.findById(identifier, true)

                    // items is null when the category lists no items, which means the built-in
                    // category is reused as is; an empty items array gives an empty category.
                    val items = stickerCateg.items?.map { stickerItemClass ->
                        val itemIdentifier = stickerItemClass.identifier
                                ?: throw RuntimeException("Sticker item must have an identifier")
                        // A known built-in sticker is reused and gets the configured name and
                        // thumbnail. Otherwise a stickerURI is required to build a new Sticker,
                        // and without one the item throws.
                        internalStickerList.findById(itemIdentifier)?.apply {
                                stickerItemClass.name?.let { title = it }
                                stickerItemClass.thumbnailURI?.uri?.let { icon = ImageSource.create(it) }
                        } as? StickerItem
                                ?: stickerItemClass.stickerURI?.uri?.let { ImageSource.create(it) }?.let { stickerSource ->
                                    Sticker(
                                            itemIdentifier,
                                            stickerSource,
                                            when (stickerItemClass.tintMode) {
                                                // An item without a tint mode is treated like NONE.
                                                null, TintMode.NONE -> Sticker.StickerOptions.NO_OPTIONS
                                                TintMode.SOLID -> Sticker.StickerOptions.SOLID_STICKER
                                                TintMode.COLORIZED -> Sticker.StickerOptions.COLORIZED_STICKER
                                                TintMode.ADJUSTMENTS -> Sticker.StickerOptions.ADJUSTMENT_OPTIONS
                                            }).also {
                                        assetConfig.addConfigs(it)
                                    }.run {
                                        // The thumbnail falls back to the sticker image itself
                                        // when thumbnailURI is absent.
                                        StickerItem(
                                            itemIdentifier,
                                            0,
                                            stickerItemClass.thumbnailURI?.uri?.let { ImageSource.create(it) }
                                                    ?: stickerItemClass.stickerURI?.uri?.let { ImageSource.create(it) }).apply { title = stickerItemClass.name }
                                    }
                                } ?: throw RuntimeException("Sticker stickerURI is missing")
                    }

                    if (items != null) {
                        // The icon is chosen in order: category thumbnail, the built-in category's
                        // icon, the thumbnail of the first item that has one, and finally the
                        // broken-file drawable. The title falls back to the built-in category's
                        // title.
                        uiSettingsStickerEntityList.add(StickerCategoryItem(
                            identifier,
                            0,
                            stickerCateg.thumbnailURI?.uri?.let { ImageSource.create(it) } ?:
                            stickerCategTmpl?.icon ?:
                            stickerCateg.items?.firstOrNull { it.thumbnailURI?.uri != null }?.thumbnailURI?.uri?.let { ImageSource.create(it) } ?:
                            ImageSource.create(R.drawable.imgly_broken_or_missing_file),
                            ArrayList(items)).apply { title = stickerCateg.name ?: stickerCategTmpl?.title })
                    } else {
                        // An unknown identifier without items is only logged and skipped, so it
                        // adds no category.
                        if (stickerCategTmpl == null) {
                            Log.i("ConfigLoader", "Does not found sticker category with id ".plus(identifier))
                        } else {
                            // These overrides change the built-in category object from
                            // stickerPackList directly, and that object is then added to the list.
                            stickerCateg.thumbnailURI?.uri?.let { uri ->
                                stickerCategTmpl.icon = ImageSource.create(uri)
                            }
                            stickerCateg.name?.let { stickerCategTmpl.title = it }
                            uiSettingsStickerEntityList += stickerCategTmpl
                        }
                    }
                }
            }
        } catch (ignored: NoClassDefFoundError) {
        }
    }

}
