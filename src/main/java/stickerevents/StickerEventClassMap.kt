package stickerevents

/**
 * The listener classes of the sticker module (backend/sticker/IMGLYEvents), each with the StateEventHandler class that
 * serves it; one line each.
 */
object StickerEventClassMap {
    @JvmField
    val HANDLER_CLASSES: Map<Class<*>, Class<*>> = hashMapOf(
    )
}
