package ly.img.android.sdk.config

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigAdjustment
import ly.img.android.sdk.config.AdjustmentTool.*
import menu.OptionItem

/**
 * Class definition for PESDK Adjustment tool.
 */
class Adjustment {
    /**
     * Defines the tools to show in the adjustments UI.
     */
    var items: Array<AdjustmentTool>? = null

    /**
     * `false` hides the reset button.
     */
    var showResetButton: Boolean? = null

    /**
     * Replaces the adjustment options only when items is set. A null items keeps the current list.
     */
    fun applyOn(settingsList: SettingsList) {
        try {
            val optionList = settingsList.getStateByClass(UiConfigAdjustment::class.java).adjustments
            items?.let {
                // Options appear in the order of items, after the reset option.
                optionList.clear()

                // Add the reset button unless it is explicitly disabled
                if (showResetButton != false) {
                    // Id 14 is the reset option. A null showResetButton still shows it; only an
                    // explicit false hides it.
                    optionList.add(OptionItem(14,
                        R.string.pesdk_adjustments_button_reset,
                        ImageSource.create(R.drawable.imgly_icon_reset)
                    ))
                }
                // The first argument is the option id
                for (ad in it) {
                    // Each tool maps to a fixed option id. Duplicates in items add duplicate
                    // options.
                    optionList.add(when (ad) {
                        BLACKS -> OptionItem(12, R.string.pesdk_adjustments_button_blacksTool, ImageSource.create(R.drawable.imgly_icon_option_blacks))
                        BRIGHTNESS -> OptionItem(7, R.string.pesdk_adjustments_button_brightnessTool, ImageSource.create(R.drawable.imgly_icon_option_brightness))
                        CLARITY -> OptionItem(4, R.string.pesdk_adjustments_button_clarityTool, ImageSource.create(R.drawable.imgly_icon_option_clarity))
                        CONTRAST -> OptionItem(5, R.string.pesdk_adjustments_button_contrastTool, ImageSource.create(R.drawable.imgly_icon_option_contrast))
                        EXPOSURE -> OptionItem(10, R.string.pesdk_adjustments_button_exposureTool, ImageSource.create(R.drawable.imgly_icon_option_exposure))
                        GAMMA -> OptionItem(3, R.string.pesdk_adjustments_button_gammaTool, ImageSource.create(R.drawable.imgly_icon_option_gamma))
                        HIGHLIGHTS -> OptionItem(9, R.string.pesdk_adjustments_button_highlightTool, ImageSource.create(R.drawable.imgly_icon_option_highlight))
                        SATURATION -> OptionItem(6, R.string.pesdk_adjustments_button_saturationTool, ImageSource.create(R.drawable.imgly_icon_option_saturation))
                        SHADOWS -> OptionItem(11, R.string.pesdk_adjustments_button_shadowTool, ImageSource.create(R.drawable.imgly_icon_option_shadow))
                        SHARPNESS -> OptionItem(15, R.string.pesdk_adjustments_button_sharpnessTool, ImageSource.create(R.drawable.imgly_icon_option_sharpness))
                        TEMPERATURE -> OptionItem(8, R.string.pesdk_adjustments_button_temperatureTool, ImageSource.create(R.drawable.imgly_icon_option_tempature))
                        WHITES -> OptionItem(13, R.string.pesdk_adjustments_button_whitesTool, ImageSource.create(R.drawable.imgly_icon_option_whites))
                    })
                }
            } ?: run {
                if (showResetButton == false) {
                    // Id 14 must match the reset option added above. Without items, only that
                    // option is removed and the rest of the list is kept.
                    optionList.removeAll { it.id == 14 }
                }
            }
        } catch (e: NoClassDefFoundError) {
            // ignored if the UI classes of this tool are missing
        }
    }
}
