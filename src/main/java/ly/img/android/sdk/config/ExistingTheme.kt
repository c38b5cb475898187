/*
 * Maps themes to and from lowercase string values. forValue accepts only the strings toValue
 * produces and throws IOException for any other input, including different casing.
 */
package ly.img.android.sdk.config

import java.io.IOException

enum class ExistingTheme() {
    DARK,
    DYNAMIC,
    LIGHT;

    fun toValue(): String? = when (this) {
        DARK -> "dark"
        DYNAMIC -> "dynamic"
        LIGHT -> "light"
    }

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String): ExistingTheme = when (value) {
            "dark" -> DARK
            "dynamic" -> DYNAMIC
            "light" -> LIGHT
            else -> throw IOException("Cannot deserialize ExistingTheme")
        }
    }
}
