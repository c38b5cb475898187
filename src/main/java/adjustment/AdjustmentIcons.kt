/*
 * Holds the drawable resource ids of the adjustment options' icons as @JvmField constants, so Java
 * callers read them as plain static fields with no getter.
 */
package adjustment

import resources.R

/** The icons (drawables) of the adjustment tool's options (UiConfigAdjustment). */
object AdjustmentIcons {
    @JvmField val BRIGHTNESS = R.drawable.imgly_icon_option_brightness
    @JvmField val CONTRAST = R.drawable.imgly_icon_option_contrast
    @JvmField val SATURATION = R.drawable.imgly_icon_option_saturation
    @JvmField val EXPOSURE = R.drawable.imgly_icon_option_exposure
    @JvmField val GAMMA = R.drawable.imgly_icon_option_gamma
    @JvmField val SHADOWS = R.drawable.imgly_icon_option_shadows
    @JvmField val HIGHLIGHTS = R.drawable.imgly_icon_option_highlights
    @JvmField val HUE = R.drawable.imgly_icon_option_hue
    @JvmField val SHARPNESS = R.drawable.imgly_icon_option_sharpness
    @JvmField val TEMPERATURE = R.drawable.imgly_icon_option_temperature
    @JvmField val TINT = R.drawable.imgly_icon_option_tint
    @JvmField val CLARITY = R.drawable.imgly_icon_option_clarity
    @JvmField val VIGNETTE = R.drawable.imgly_icon_option_vignette
    /**
     * ORIENTATION and FLIP have icons here but no entry in AdjustmentType, while BLACKS, WHITES
     * and RESET there have no icon here; code that matches the two by name must handle these
     * cases.
     */
    @JvmField val ORIENTATION = R.drawable.imgly_icon_option_orientation
    @JvmField val FLIP = R.drawable.imgly_icon_option_flip
}
