/*
 * Maps configuration MIME strings to image export formats; forValue needs an exact match and
 * throws IOException for any other string.
 */
package ly.img.android.sdk.config

import java.io.IOException

enum class ImageFormat(private val value: String) {
    IMAGE_JPEG("image/jpeg"), IMAGE_PNG("image/png"), IMAGE_TIFF("image/tiff"), IMAGE_HEIF("image/heif");

    companion object {
        /**
         * Static, so IMGLYJsonMapper can invoke forValue reflectively with no instance.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String): ImageFormat =
            values().firstOrNull { it.value == value } ?: throw IOException("Cannot deserialize ImageFormat")
    }
}
