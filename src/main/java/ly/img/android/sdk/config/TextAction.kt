/*
 * Maps each text-tool action to its lowercase configuration string and back. forValue rejects any
 * other string with IOException. Both when blocks need a new case whenever a constant is added.
 */
package ly.img.android.sdk.config

import java.io.IOException

internal enum class TextAction {
    ALIGNMENT,
    BACKGROUNDCOLOR,
    COLOR,
    FONT,
    ;

    fun toValue(): String? =
        when (this) {
            ALIGNMENT -> "alignment"
            BACKGROUNDCOLOR -> "backgroundcolor"
            COLOR -> "color"
            FONT -> "font"
        }

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String): TextAction =
            when (value) {
                "alignment" -> ALIGNMENT
                "backgroundcolor" -> BACKGROUNDCOLOR
                "color" -> COLOR
                "font" -> FONT
                else -> throw IOException("Cannot deserialize TextAction")
            }
    }
}
