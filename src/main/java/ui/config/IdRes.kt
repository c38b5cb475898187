package ui.config

import ly.img.android.pesdk.R

/**
 * The view ids that the editor's widgets look up in their layouts, and the ids they give
 * themselves.
 */
object IdRes {
    const val POSITIVE_BUTTON = R.id.imgly_positive_button
    const val NEGATIVE_BUTTON = R.id.imgly_negative_button
    const val BACKGROUND = R.id.imgly_overlay_background
    const val TITLE = R.id.imgly_overlay_title
    const val MESSAGE = R.id.imgly_overlay_message
    const val CHOICE_OVERLAY = R.id.imgly_choice_overlay
    const val MESSAGE_OVERLAY = R.id.imgly_message_overlay
    const val CONTENT_CONTAINER = R.id.imgly_title_content_container
    const val TAB_BAR = R.id.imgly_title_tab_bar
}
