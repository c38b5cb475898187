/*
 * Reads sticker canvas actions from their configuration strings; an unmatched string throws
 * IOException.
 */
package ly.img.android.sdk.config

import java.io.IOException

enum class StickerCanvasAction(private val value: String) {
    ADD("add"), DELETE("delete"), FLIP("flip"), BRINGTOFRONT("bringtofront"), UNDO("undo"), REDO("redo");

    companion object {
        /**
         * Static so IMGLYJsonMapper can call forValue reflectively with no instance.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String): StickerCanvasAction =
            values().firstOrNull { it.value == value } ?: throw IOException("Cannot deserialize StickerCanvasAction")
    }
}
