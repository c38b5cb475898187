package ui.config

import ly.img.android.pesdk.R

/**
 * The styleable attributes that the editor's widgets read.
 */
object StyleableAttrs {
    @JvmField
    val TITLE_BAR: IntArray = R.styleable.ImgLyTitleBar
    const val TITLE_BAR_TAB_CONTENT = R.styleable.ImgLyTitleBar_imgly_tabContent
}
