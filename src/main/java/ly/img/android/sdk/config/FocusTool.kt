/*
 * Enumerates the focus tools and converts them to and from lowercase string values. forValue
 * accepts exactly the strings toValue produces and throws IOException for any other input, such as
 * an uppercase name.
 */
package ly.img.android.sdk.config

import java.io.IOException

enum class FocusTool() {
    GAUSSIAN,
    LINEAR,
    MIRRORED,
    NONE,
    RADIAL;

    fun toValue(): String? = when (this) {
        GAUSSIAN -> "gaussian"
        LINEAR -> "linear"
        MIRRORED -> "mirrored"
        NONE -> "none"
        RADIAL -> "radial"
    }

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String): FocusTool = when (value) {
            "gaussian" -> GAUSSIAN
            "linear" -> LINEAR
            "mirrored" -> MIRRORED
            "none" -> NONE
            "radial" -> RADIAL
            else -> throw IOException("Cannot deserialize FocusTool")
        }
    }
}
