package ly.img.android.sdk.config

/** The video export: bit rate in bits per second, codec and container. */
class Video {
    var bitRate: Number? = null
    var codec: VideoCodec? = null
    var format: VideoFormat? = null
}
