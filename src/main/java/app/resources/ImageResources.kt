package app.resources

import resources.R

/** The images of the text designs' decorations. */
object ImageResources {
    @JvmField
    val BANDEROLE_SMALL = R.drawable.imgly_banderole_small

    @JvmField
    val BANDEROLE_BLACK_BACKGROUND = R.drawable.imgly_banderole_black_background

    @JvmField
    val BANDEROLE_CELEBRATE_01 = R.drawable.imgly_banderole_celebrate_01

    @JvmField
    val BANDEROLE_CELEBRATE_02 = R.drawable.imgly_banderole_celebrate_02

    /** The handle that sets the margin of an inverted text design. */
    @JvmField
    val instance = R.drawable.imgly_icon_text_design_handle
}
