/*
 * Lists the adjustments, each holding in label the string resource id of its title. The
 * declaration order gives each entry's ordinal and the order of values().
 */
package adjustment

import resources.R

/** The adjustments that the adjustment tool offers, each with its name. */
enum class AdjustmentType(val label: Int) {
    BRIGHTNESS(R.string.pesdk_adjustments_title_brightness),
    CONTRAST(R.string.pesdk_adjustments_title_contrast),
    SATURATION(R.string.pesdk_adjustments_title_saturation),
    EXPOSURE(R.string.pesdk_adjustments_title_exposure),
    GAMMA(R.string.pesdk_adjustments_title_gamma),
    SHADOWS(R.string.pesdk_adjustments_title_shadows),
    HIGHLIGHTS(R.string.pesdk_adjustments_title_highlights),
    HUE(R.string.pesdk_adjustments_title_hue),
    SHARPNESS(R.string.pesdk_adjustments_title_sharpness),
    TEMPERATURE(R.string.pesdk_adjustments_title_temperature),
    TINT(R.string.pesdk_adjustments_title_tint),
    CLARITY(R.string.pesdk_adjustments_title_clarity),
    VIGNETTE(R.string.pesdk_adjustments_title_vignette),
    /**
     * BLACKS and WHITES take their labels from button strings rather than from the title strings
     * that the entries above use.
     */
    BLACKS(R.string.pesdk_adjustments_button_blacksTool),
    WHITES(R.string.pesdk_adjustments_button_whitesTool),
    /** Not an adjustment: sets all of them back. */
    RESET(R.string.pesdk_adjustments_button_reset)
}
