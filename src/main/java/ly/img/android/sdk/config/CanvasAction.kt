/*
 * Canvas actions as the configuration names them, read from their string values.
 */
package ly.img.android.sdk.config

import java.io.IOException

enum class CanvasAction(private val value: String) {
    DELETE("delete"), PLAY_PAUSE("playpause");

    companion object {
        /**
         * Needs an exact, case-sensitive match; any other string throws IOException.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String): CanvasAction =
            values().firstOrNull { it.value == value } ?: throw IOException("Cannot deserialize CanvasAction")
    }
}
