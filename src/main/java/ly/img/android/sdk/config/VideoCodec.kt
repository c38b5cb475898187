/*
 * Reads video codecs from configuration strings; anything but the three names throws IOException.
 */
package ly.img.android.sdk.config

import java.io.IOException

enum class VideoCodec(private val value: String) {
    H264("h264"), VP8("vp8"), HEVC("hevc");

    companion object {
        /**
         * Static for IMGLYJsonMapper's reflective call.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String): VideoCodec =
            values().firstOrNull { it.value == value } ?: throw IOException("Cannot deserialize VideoCodec")
    }
}
