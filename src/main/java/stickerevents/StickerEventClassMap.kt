package stickerevents

import ly.img.android.pesdk.ui.panels.StickerOptionStateManager
import ly.img.android.pesdk.ui.panels.StickerOptionToolPanel

/**
 * The listener classes of the sticker module (backend/sticker/IMGLYEvents), each with the StateEventHandler class that
 * serves it; one line each.
 */
object StickerEventClassMap {
    @JvmField
    val HANDLER_CLASSES: Map<Class<*>, Class<*>> = hashMapOf(
        StickerOptionToolPanel::class.java to StickerOptionStateManager::class.java
    )
}
