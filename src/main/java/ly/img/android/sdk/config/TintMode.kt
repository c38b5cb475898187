/*
 * An enum read from and written to lowercase configuration strings. forValue matches exactly and
 * case-sensitively, so "Solid" or " solid" throws IOException. Callers should treat that exception
 * as a parse error in the configuration.
 */
package ly.img.android.sdk.config

import java.io.IOException

/**
 * toValue gives each constant the string that forValue reads back.
 */
internal enum class TintMode {
    NONE,
    SOLID,
    COLORIZED,
    ADJUSTMENTS,
    ;

    /**
     * All four round-trip through forValue.
     */
    fun toValue(): String? =
        when (this) {
            NONE -> "none"
            SOLID -> "solid"
            COLORIZED -> "colorized"
            ADJUSTMENTS -> "adjustments"
        }

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String): TintMode =
            when (value) {
                "none" -> NONE
                "solid" -> SOLID
                "colorized" -> COLORIZED
                "adjustments" -> ADJUSTMENTS
                else -> throw IOException("Cannot deserialize TintMode")
            }
    }
}
