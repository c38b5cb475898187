/*
 * Turns a configured list of adjustment tools into the adjustment options of the UI settings
 * state. When `items` is set, `applyOn` rebuilds the list: a reset entry first, then one entry per
 * tool in the given order, each with its fixed id and icon. When `items` is null, it only removes
 * an existing reset entry if `showResetButton` is `false`. A null `showResetButton` counts as
 * showing the button.
 */
package ly.img.android.sdk.config

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigAdjustment
import ly.img.android.sdk.config.AdjustmentTool.*
import adjustment.AdjustmentType
import entity.AdjustmentEntity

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
     * Changes the option list of the `UiConfigAdjustment` state in place. With both `items` and
     * `showResetButton` null, the list is left exactly as it was.
     */
    fun applyOn(settingsList: SettingsList) {
        try {
            val optionList = settingsList.getStateByClass(UiConfigAdjustment::class.java).adjustments
            items?.let {
                // Clearing first makes the result hold only configured entries, so an empty
                // `items` array leaves at most the reset entry. No duplicate check is made: a tool
                // listed twice is added twice.
                optionList.clear()

                // Add the reset button unless it is explicitly disabled
                if (showResetButton != false) {
                    // Reset uses id 14 and is added before any tool, so when shown it is always
                    // the first entry.
                    optionList.add(AdjustmentEntity(14,
                        AdjustmentType.RESET,
                        ImageSource.create(R.drawable.imgly_icon_reset)
                    ))
                }
                // The first argument is the option id
                for (ad in it) {
                    // The `when` covers every `AdjustmentTool` constant, so a new constant needs a
                    // branch here. The order of `items` sets the display order. For example,
                    // `[GAMMA, BLACKS]` gives ids 14, 3, 12 when reset is shown.
                    optionList.add(when (ad) {
                        BLACKS -> AdjustmentEntity(12, AdjustmentType.BLACKS, ImageSource.create(R.drawable.imgly_icon_option_blacks))
                        BRIGHTNESS -> AdjustmentEntity(7, AdjustmentType.BRIGHTNESS, ImageSource.create(R.drawable.imgly_icon_option_brightness))
                        CLARITY -> AdjustmentEntity(4, AdjustmentType.CLARITY, ImageSource.create(R.drawable.imgly_icon_option_clarity))
                        CONTRAST -> AdjustmentEntity(5, AdjustmentType.CONTRAST, ImageSource.create(R.drawable.imgly_icon_option_contrast))
                        EXPOSURE -> AdjustmentEntity(10, AdjustmentType.EXPOSURE, ImageSource.create(R.drawable.imgly_icon_option_exposure))
                        GAMMA -> AdjustmentEntity(3, AdjustmentType.GAMMA, ImageSource.create(R.drawable.imgly_icon_option_gamma))
                        HIGHLIGHTS -> AdjustmentEntity(9, AdjustmentType.HIGHLIGHTS, ImageSource.create(R.drawable.imgly_icon_option_highlight))
                        SATURATION -> AdjustmentEntity(6, AdjustmentType.SATURATION, ImageSource.create(R.drawable.imgly_icon_option_saturation))
                        SHADOWS -> AdjustmentEntity(11, AdjustmentType.SHADOWS, ImageSource.create(R.drawable.imgly_icon_option_shadow))
                        SHARPNESS -> AdjustmentEntity(15, AdjustmentType.SHARPNESS, ImageSource.create(R.drawable.imgly_icon_option_sharpness))
                        TEMPERATURE -> AdjustmentEntity(8, AdjustmentType.TEMPERATURE, ImageSource.create(R.drawable.imgly_icon_option_tempature))
                        WHITES -> AdjustmentEntity(13, AdjustmentType.WHITES, ImageSource.create(R.drawable.imgly_icon_option_whites))
                    })
                }
            } ?: run {
                // With `showResetButton` null or `true`, any reset entry already in the list
                // stays.
                if (showResetButton == false) {
                    // Without items, only the reset option is removed and the rest of the list is
                    // kept.
                    optionList.removeAll { it.adjustmentType == AdjustmentType.RESET }
                }
            }
        } catch (e: NoClassDefFoundError) {
            // ignored if the UI classes of this tool are missing
        }
    }
}
