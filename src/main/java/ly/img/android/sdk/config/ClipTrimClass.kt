/*
 * Adds delete and play/pause controls to the trim view's quick option list in the composition UI
 * config, choosing them from the configured canvas actions. CompositionClass calls applyOn only
 * after its VESDK check.
 */
package ly.img.android.sdk.config

import items.ActionItem
import items.SpaceItem
import items.ToggleItem
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigComposition
import ly.img.android.pesdk.ui.video_composition.R

internal class ClipTrimClass {
    /**
     * Null leaves the trim options untouched. Only DELETE and PLAY_PAUSE entries have an effect
     * here.
     */
    var canvasActions: Array<CanvasAction>? = null

    fun applyOn(settingsList: SettingsList) {
        settingsList.getSettingsModel(UiConfigComposition::class.java).let { content ->

            canvasActions?.let { actions ->
                val options = content.quickOptionListTrimView

                val deleteItem = ActionItem(
                        3,
                        R.string.pesdk_editor_title_name,
                        ImageSource.create(R.drawable.imgly_icon_delete))
                val playPauseItem = ToggleItem(
                        2,
                        R.string.pesdk_editor_title_name,
                        ImageSource.create(R.drawable.imgly_icon_play_pause_option))

                // Three groups go in, and the last is always empty. An action missing from
                // canvasActions leaves its group empty, so [PLAY_PAUSE] gives [[], [play/pause],
                // []].
                SpaceItem.insertSpaces(
                        list = options,
                        groups = listOf(
                                listOfNotNull(deleteItem.takeIf { actions.contains(CanvasAction.DELETE) }),
                                listOfNotNull(playPauseItem.takeIf { actions.contains(CanvasAction.PLAY_PAUSE) }),
                                emptyList()))
            }
        }
    }
}
