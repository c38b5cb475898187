/*
 * Lists the tools that configuration can name and converts each to and from its lowercase string.
 * The when in toValue is exhaustive, so adding a constant will not compile until the constant gets
 * a string. forValue, however, ends in an else branch: unless a case is added there as well, the
 * new string compiles fine but is rejected with IOException at run time.
 */
package ly.img.android.sdk.config

import java.io.IOException

internal enum class Tool {
    ADJUSTMENT,
    BRUSH,
    FILTER,
    FOCUS,
    FRAME,
    OVERLAY,
    STICKER,
    TEXT,
    TEXTDESIGN,
    TRANSFORM,
    TRIM,
    COMPOSITION,
    AUDIO,
    ;

    /**
     * Each string is the constant name in lowercase. For example, TEXTDESIGN gives "textdesign",
     * which forValue maps back to TEXTDESIGN.
     */
    fun toValue(): String? =
        when (this) {
            ADJUSTMENT -> "adjustment"
            BRUSH -> "brush"
            FILTER -> "filter"
            FOCUS -> "focus"
            FRAME -> "frame"
            OVERLAY -> "overlay"
            STICKER -> "sticker"
            TEXT -> "text"
            TEXTDESIGN -> "textdesign"
            TRANSFORM -> "transform"
            TRIM -> "trim"
            COMPOSITION -> "composition"
            AUDIO -> "audio"
        }

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String): Tool =
            when (value) {
                "adjustment" -> ADJUSTMENT
                "brush" -> BRUSH
                "filter" -> FILTER
                "focus" -> FOCUS
                "frame" -> FRAME
                "overlay" -> OVERLAY
                "sticker" -> STICKER
                "text" -> TEXT
                "textdesign" -> TEXTDESIGN
                "transform" -> TRANSFORM
                "trim" -> TRIM
                "composition" -> COMPOSITION
                "audio" -> AUDIO
                else -> throw IOException("Cannot deserialize Tool")
            }
    }
}
