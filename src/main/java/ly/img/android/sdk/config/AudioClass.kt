/*
 * Applies configured canvas actions and audio clip categories to the audio UI state, and does so
 * only for the VESDK product. The quick option list is rebuilt from `canvasActions` when they are
 * given. The existing categories and tracks are indexed by id before the category list is cleared,
 * so matching entries can be reused. Each configured category is then reused from that index,
 * skipped if it has no items, or built from its clips.
 */
package ly.img.android.sdk.config

import android.util.Log
import ui.collection.IdentifiedList
import ly.img.android.Product
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigAudio
import ly.img.android.pesdk.ui.panels.item.AudioTrackCategoryItem
import ly.img.android.pesdk.ui.panels.item.AudioTrackItem
import items.ActionItem
import items.SpaceItem
import items.ToggleItem
import model.IdItem

/**
 * Class definition for the PESDK audio option.
 */
class AudioClass {

    /**
     * Defines which actions should be visible in the canvas menu.
     */
    var canvasActions: Array<CanvasAction>? = null

    /**
     * Categories that shows all available audio cuts.
     */
    var categories: Array<AudioClipCategory>? = null

    /**
     * Leaves the state untouched for any other product. A `NoClassDefFoundError` is swallowed, but
     * other exceptions leave the method.
     */
    fun applyOn(settingsList: SettingsList) {
        try {
            // Audio is only available in the VESDK
            if (settingsList.getConfig() != Product.VESDK) return

            val audio = settingsList.getStateByClass(UiConfigAudio::class.java)
            // Three groups go to `SpaceItem.insertSpaces`: the delete action (id 1) only if
            // `DELETE` is listed, the play/pause toggle (id 0) only if `PLAY_PAUSE` is listed, and
            // an empty group.
            canvasActions?.let { canvasActions ->
                // Parse the Canvas actions
                SpaceItem.insertSpaces(
                    list = audio.quickOptionList,
                    groups = listOf(
                        listOfNotNull(ActionItem(1, ly.img.android.pesdk.ui.audio_composition.R.string.pesdk_editor_title_name, ImageSource.create(ly.img.android.pesdk.ui.audio_composition.R.drawable.imgly_icon_delete)).takeIf { canvasActions.contains(CanvasAction.DELETE) }),
                        listOfNotNull(ToggleItem(0, ly.img.android.pesdk.ui.audio_composition.R.string.pesdk_editor_title_name, ImageSource.create(ly.img.android.pesdk.ui.audio_composition.R.drawable.imgly_icon_play_pause_option)).takeIf { canvasActions.contains(CanvasAction.PLAY_PAUSE) }),
                        emptyList()
                    )
                )
            }

            val categoryById = IdentifiedList<IdItem>(audio.audioTrackLists)
            // Tracks are collected only from category items, through `getItemList()`, keeping just
            // the `AudioTrackItem` entries.
            val audioTrackById = IdentifiedList(audio.audioTrackLists.filterIsInstance<AudioTrackCategoryItem>().flatMap { it.getItemList() }.filterIsInstance<AudioTrackItem>())

            // With no categories configured, the method ends after the canvas actions, and the
            // track lists keep their old contents.
            val clipCategories = categories ?: return

            val uiAssetConfig = settingsList.getAssetConfig()

            val audioTrackLists = audio.audioTrackLists
            audioTrackLists.clear()
            for (sc in clipCategories) {
                // This `RuntimeException` is not caught here. It leaves `applyOn` after the list
                // has already been cleared.
                val id = sc.identifier ?: throw RuntimeException("Filter category must have an id")

                // try to search the category in the cache
                val cached = categoryById.findById(id, true)
                // A cached category is reused as it is, even when the configuration also supplies
                // items for it.
                if (cached != null) {
                    audioTrackLists.add(cached)
                    continue
                }

                // import the audio category
                if (sc.items == null) {
                    // A category that is neither cached nor has items is left out of the rebuilt
                    // list.
                    Log.i("ConfigLoader", "Does not found filter category with id $id")
                    continue
                }

                val clips = sc.items!!
                val audioTracks = ArrayList<AudioTrackItem>(clips.size)
                for (clip in clips) {
                    // An existing track with the same identifier is reused. Otherwise the clip's
                    // native asset is registered with the asset config before its item is created,
                    // so only new clips add assets.
                    audioTracks.add(audioTrackById.findById(clip.identifier) ?: run {
                        uiAssetConfig.addConfigs(clip.getNativeAsset())
                        clip.getNativeItem()
                    })
                }

                // The thumbnail decides which `AudioTrackCategoryItem` constructor is used. A
                // missing name becomes an empty string in both cases.
                sc.thumbnailURI?.uri?.let {
                    audioTrackLists.add(AudioTrackCategoryItem(
                        id,
                        sc.name ?: "",
                        ImageSource.create(it),
                        audioTracks
                    ))
                } ?: audioTrackLists.add(AudioTrackCategoryItem(
                    id,
                    sc.name ?: "",
                    audioTracks
                ))
            }
        } catch (e: NoClassDefFoundError) {
            // ignored if the UI classes of this tool are missing
        }
    }
}
