/*
 * Reads sticker tool actions from their lowercase configuration strings; forValue compares
 * exactly, so any other spelling throws IOException.
 */
package ly.img.android.sdk.config

import java.io.IOException

enum class StickerAction(private val value: String) {
    BRIGHTNESS("brightness"), COLOR("color"), CONTRAST("contrast"), OPACITY("opacity"), REPLACE("replace"), SATURATION("saturation"), STRAIGHTEN("straighten"), REMOVE_BACKGROUND("removebackground");

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String): StickerAction =
            values().firstOrNull { it.value == value } ?: throw IOException("Cannot deserialize StickerAction")
    }
}
