/*
 * Gathers the drawable resource ids of the text designs' decorations as @JvmField constants, so
 * Java code reads them as static fields. Each value is an id into the resources module's R, not a
 * loaded image: callers must still resolve it through the resources.
 */
package app.resources

import resources.R

/** The images of the text designs' decorations. */
object ImageResources {
    /**
     * A small banderole image.
     */
    @JvmField
    val BANDEROLE_SMALL = R.drawable.imgly_banderole_small

    /**
     * A banderole image drawn on a black background.
     */
    @JvmField
    val BANDEROLE_BLACK_BACKGROUND = R.drawable.imgly_banderole_black_background

    /**
     * The first of two celebration banderoles; it is paired with BANDEROLE_CELEBRATE_02 below.
     */
    @JvmField
    val BANDEROLE_CELEBRATE_01 = R.drawable.imgly_banderole_celebrate_01

    @JvmField
    val BANDEROLE_CELEBRATE_02 = R.drawable.imgly_banderole_celebrate_02

    /** The handle that sets the margin of an inverted text design. */
    @JvmField
    val TEXT_DESIGN_HANDLE = R.drawable.imgly_icon_text_design_handle

    /** The corner decorations, the scattered particles and the particle designs' text holders. */
    @JvmField val corner_1_top = R.drawable.imgly_corner_1_top
    /**
     * The corner images are not one uniform set: corner_1 has top, right and left; corner_2 and
     * corner_3 have only top and left; corner_4 adds a side image.
     */
    @JvmField val corner_1_right = R.drawable.imgly_corner_1_right
    @JvmField val corner_1_left = R.drawable.imgly_corner_1_left
    @JvmField val corner_2_top = R.drawable.imgly_corner_2_top
    @JvmField val corner_2_left = R.drawable.imgly_corner_2_left
    @JvmField val corner_3_left = R.drawable.imgly_corner_3_left
    @JvmField val corner_3_top = R.drawable.imgly_corner_3_top
    @JvmField val corner_4_left = R.drawable.imgly_corner_4_left
    @JvmField val corner_4_top = R.drawable.imgly_corner_4_top
    @JvmField val corner_4_side = R.drawable.imgly_corner_4_side
    /**
     * Scatter particles come in three sets, 1 to 3, each numbered 1 to 10, so a set can be picked
     * by its first number and an image by its second.
     */
    @JvmField val scatter_1_1 = R.drawable.imgly_scatter_1_1
    @JvmField val scatter_1_2 = R.drawable.imgly_scatter_1_2
    @JvmField val scatter_1_3 = R.drawable.imgly_scatter_1_3
    @JvmField val scatter_1_4 = R.drawable.imgly_scatter_1_4
    @JvmField val scatter_1_5 = R.drawable.imgly_scatter_1_5
    @JvmField val scatter_1_6 = R.drawable.imgly_scatter_1_6
    @JvmField val scatter_1_7 = R.drawable.imgly_scatter_1_7
    @JvmField val scatter_1_8 = R.drawable.imgly_scatter_1_8
    @JvmField val scatter_1_9 = R.drawable.imgly_scatter_1_9
    @JvmField val scatter_1_10 = R.drawable.imgly_scatter_1_10
    /**
     * The second scatter set, in the same ten-image layout as the first.
     */
    @JvmField val scatter_2_1 = R.drawable.imgly_scatter_2_1
    @JvmField val scatter_2_2 = R.drawable.imgly_scatter_2_2
    @JvmField val scatter_2_3 = R.drawable.imgly_scatter_2_3
    @JvmField val scatter_2_4 = R.drawable.imgly_scatter_2_4
    @JvmField val scatter_2_5 = R.drawable.imgly_scatter_2_5
    @JvmField val scatter_2_6 = R.drawable.imgly_scatter_2_6
    @JvmField val scatter_2_7 = R.drawable.imgly_scatter_2_7
    @JvmField val scatter_2_8 = R.drawable.imgly_scatter_2_8
    @JvmField val scatter_2_9 = R.drawable.imgly_scatter_2_9
    @JvmField val scatter_2_10 = R.drawable.imgly_scatter_2_10
    /**
     * The third scatter set, again ten images.
     */
    @JvmField val scatter_3_1 = R.drawable.imgly_scatter_3_1
    @JvmField val scatter_3_2 = R.drawable.imgly_scatter_3_2
    @JvmField val scatter_3_3 = R.drawable.imgly_scatter_3_3
    @JvmField val scatter_3_4 = R.drawable.imgly_scatter_3_4
    @JvmField val scatter_3_5 = R.drawable.imgly_scatter_3_5
    @JvmField val scatter_3_6 = R.drawable.imgly_scatter_3_6
    @JvmField val scatter_3_7 = R.drawable.imgly_scatter_3_7
    @JvmField val scatter_3_8 = R.drawable.imgly_scatter_3_8
    @JvmField val scatter_3_9 = R.drawable.imgly_scatter_3_9
    @JvmField val scatter_3_10 = R.drawable.imgly_scatter_3_10
    /**
     * Six particle holders, numbered 01 to 06 with a leading zero, unlike the scatter images.
     */
    @JvmField val particle_holder_01 = R.drawable.imgly_particle_holder_01
    @JvmField val particle_holder_02 = R.drawable.imgly_particle_holder_02
    @JvmField val particle_holder_03 = R.drawable.imgly_particle_holder_03
    @JvmField val particle_holder_04 = R.drawable.imgly_particle_holder_04
    @JvmField val particle_holder_05 = R.drawable.imgly_particle_holder_05
    @JvmField val particle_holder_06 = R.drawable.imgly_particle_holder_06
}
