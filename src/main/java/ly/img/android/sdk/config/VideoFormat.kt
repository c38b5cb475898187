/*
 * Reads video containers from their MIME strings; any other string throws IOException.
 */
package ly.img.android.sdk.config

import java.io.IOException

enum class VideoFormat(private val value: String) {
    VIDEO_MP4("video/mp4"), VIDEO_QUICKTIME("video/quicktime");

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String): VideoFormat =
            values().firstOrNull { it.value == value } ?: throw IOException("Cannot deserialize VideoFormat")
    }
}
