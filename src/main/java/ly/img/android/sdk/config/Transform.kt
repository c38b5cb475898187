/*
 * Applies the transform section to the editor's list of crop aspects.
 */
package ly.img.android.sdk.config

import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigAspect

class Transform {
    /** `false` removes the free crop from the transform tool's aspects. */
    var allowFreeCrop: Boolean? = null

    fun applyOn(settingsList: SettingsList) {
        // Only an explicit false acts; null or true leave free crop in the list.
        if (allowFreeCrop == false) {
            val aspects = settingsList.getSettingsModel(UiConfigAspect::class.java).aspects
            // If no aspect has that id, the list is left unchanged.
            aspects.findById("imgly_crop_free")?.let { aspects.remove(it) }
        }
    }
}
