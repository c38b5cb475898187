package ly.img.android.pesdk.backend.decoder.media

import android.media.MediaCodec
import android.os.Build
import java.nio.ByteBuffer

/**
 * A codec's input buffers by index: getInputBuffer(index) from API 21, the buffer array before.
 */
class InputBufferCompat(private val codec: MediaCodec) {
    @Suppress("DEPRECATION")
    operator fun get(index: Int): ByteBuffer? =
        if (Build.VERSION.SDK_INT >= 21) codec.getInputBuffer(index) else codec.inputBuffers[index]
}
