package ly.img.android.sdk.config

import java.io.IOException

/**
 * forValue accepts all four strings, but toValue has a string for only three of them.
 */
internal enum class TintMode {
    NONE,
    SOLID,
    COLORIZED,
    ADJUSTMENTS,
    ;

    /**
     * ADJUSTMENTS falls to the else branch and yields null. The other three round-trip through
     * forValue.
     */
    fun toValue(): String? =
        when (this) {
            NONE -> "none"
            SOLID -> "solid"
            COLORIZED -> "colorized"
            else -> null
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
