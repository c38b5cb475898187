/*
 * Applies composition settings to a VESDK settings list in three steps: a play/pause quick option,
 * then a rebuilt video clip library, then the clip-trim options. Library categories from the
 * config reuse existing entries by identifier before new ones are built. If a class fails to load,
 * the remaining steps are skipped silently, while a category without an identifier throws out of
 * applyOn.
 */
package ly.img.android.sdk.config

import android.util.Log
import ui.collection.IdentifiedList
import items.SpaceItem
import items.ToggleItem
import ly.img.android.Product
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigComposition
import ly.img.android.pesdk.ui.model.state.UiConfigVideoLibrary
import ly.img.android.pesdk.ui.panels.item.VideoClipAddItem
import ly.img.android.pesdk.ui.panels.item.VideoClipCategoryItem
import ly.img.android.pesdk.ui.panels.item.VideoClipItem
import ly.img.android.pesdk.ui.video_composition.R
import model.IdItem

internal class CompositionClass {
    var categories: Array<VideoClipCategory>? = null
    /**
     * When true, a VideoClipAddItem is placed first in the rebuilt library.
     */
    var personalVideoClips: Boolean = false

    var canvasActions: Array<CanvasAction>? = null
    var clipTrim: ClipTrimClass? = null

    fun applyOn(settingsList: SettingsList) {
        try {
            // Nothing is changed unless settingsList.getConfig() equals Product.VESDK.
            if (settingsList.getConfig() != Product.VESDK) return

            settingsList.getSettingsModel(UiConfigComposition::class.java).let { content ->

                canvasActions?.let { actions ->
                    val options = content.quickOptionList

                    val playPauseItem = ToggleItem(
                            0,
                            R.string.pesdk_editor_title_name,
                            ImageSource.create(R.drawable.imgly_icon_play_pause_option))

                    // This uses the same grouping as the trim view, but only the middle group can
                    // hold an item.
                    SpaceItem.insertSpaces(
                            list = options,
                            groups = listOf(
                                    emptyList(),
                                    listOfNotNull(playPauseItem.takeIf { actions.contains(CanvasAction.PLAY_PAUSE) }),
                                    emptyList()))
                }
            }

            settingsList.getSettingsModel(UiConfigVideoLibrary::class.java).let { content ->
            val idListCategories = IdentifiedList<IdItem>(content.videoClipLists)
            // Flattens the items of every VideoClipCategoryItem, skipping entries of other types.
            val idListClips = IdentifiedList(content.videoClipLists.filterIsInstance<VideoClipCategoryItem>().flatMap { it.getItemList() }.filterIsInstance<VideoClipItem>())

            // Null categories leave the library list as it is; trim options still apply below.
            categories?.let { categories ->
                val clipLists = content.videoClipLists
                clipLists.clear()
                if (personalVideoClips) {
                    clipLists += VideoClipAddItem()
                }

                categories.forEach { clipCategory ->
                    val ident: String = clipCategory.identifier
                            ?: throw RuntimeException("Filter category must have an id")

                    // A match is reused as-is, so its config items and thumbnail are ignored. For
                    // example, with personalVideoClips, [A known, B new] yields [add item, old A,
                    // new B].
                    val existingCategory = idListCategories.findById(ident, recursive = true)
                    if (existingCategory != null) {

                        clipLists += existingCategory
                        return@forEach
                    }

                    val items = clipCategory.items
                    if (items == null) {
                        Log.i("ConfigLoader", "Does not found filter category with id $ident")
                        return@forEach
                    }

                    val itemList = ArrayList<VideoClipItem>(items.size)
                    // Each clip prefers the existing item with that identifier over the one built
                    // from config.
                    items.forEach { item ->
                        itemList += (idListClips.findById(item.identifier) ?: item.nativeItem)
                    }


                    // Without a thumbnail URI, the category is built by the constructor that takes
                    // no image source.
                    val imageSource = clipCategory.thumbnailURI?.uri?.let { ImageSource.create(it) }
                    val name: String = clipCategory.name.orEmpty()

                    if (imageSource != null) {
                        clipLists += VideoClipCategoryItem(ident, name, imageSource, itemList)
                    } else {
                        clipLists += VideoClipCategoryItem(ident, name, itemList)
                    }
                }
            }

                clipTrim?.applyOn(settingsList)
            }

        } catch (e: NoClassDefFoundError) {
            // Changes made before the error stay in place.
            return
        }
    }
}
