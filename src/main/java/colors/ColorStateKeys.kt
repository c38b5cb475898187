package colors

import ly.img.android.pesdk.R

/** The colour resources of the editor's state overlays, read by StateColors.resolveColor. */
object ColorStateKeys {
    @JvmField
    val snapLine = R.color.imgly_snap_line

    @JvmField
    val rotationLine = R.color.imgly_rotation_line

    @JvmField
    val spriteOutline = R.color.imgly_sprite_outline
}
