package codec

import android.media.MediaCodec
import android.media.MediaFormat

object CodecFactory {
    /** An encoder of [format]'s type, configured with it. */
    fun createCodec(format: MediaFormat): MediaCodec = MediaCodec.createEncoderByType(format.getString(MediaFormat.KEY_MIME)!!).apply {
        configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
    }
}
