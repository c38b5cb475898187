package ly.img.android.pesdk.backend.decoder

/**
 * How far a media decoder got with a source: its container, its codec, and decoding itself.
 */
enum class DecoderSupportStatus {
    UNKNOWN,
    CONTAINER_UNSUPPORTED,
    CODEC_SUPPORTED,
    CODEC_UNSUPPORTED,
    DECODING_SUPPORTED,
    DECODING_UNSUPPORTED,
    DECODING_CRASHED
}
