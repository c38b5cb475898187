/*
 * Reads main canvas actions from their configuration strings; an unknown string throws
 * IOException.
 */
package ly.img.android.sdk.config

import java.io.IOException

enum class MainCanvasAction(private val value: String) {
    REMOVE_BACKGROUND("removebackground"), SOUND_ON_OFF("soundonoff"), PLAY_PAUSE("playpause"), UNDO("undo"), REDO("redo");

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String): MainCanvasAction =
            values().firstOrNull { it.value == value } ?: throw IOException("Cannot deserialize MainCanvasAction")
    }
}
