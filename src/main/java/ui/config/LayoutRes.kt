/*
 * Gives names to the layout resource ids of the editor's choice and message overlays, title bar,
 * title text and named list item.
 */
package ui.config

import ly.img.android.pesdk.R

/**
 * The layouts of the editor's widgets.
 */
object LayoutRes {
    const val CHOICE_OVERLAY = R.layout.imgly_choice_overlay
    const val MESSAGE_OVERLAY = R.layout.imgly_message_overlay
    const val TITLE_BAR = R.layout.imgly_title_bar
    const val TITLE_TEXT = R.layout.imgly_title_text
    const val NAMED_ITEM = R.layout.imgly_list_item_named
}
