package ly.img.android.pesdk.backend.decoder.media

import android.media.MediaCodec
import android.os.Build
import java.nio.ByteBuffer

/**
 * A codec's output buffers by index: getOutputBuffer(index) from API 21, the buffer array before.
 */
class OutputBufferCompat(private val codec: MediaCodec) {
    @Suppress("DEPRECATION")
    operator fun get(index: Int): ByteBuffer? =
        if (Build.VERSION.SDK_INT >= 21) codec.getOutputBuffer(index) else codec.outputBuffers[index]
}
