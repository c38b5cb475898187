package ly.img.android.sdk.config

/** The photo export: JPEG quality from 0 to 1, and the image format. */
class Image {
    var quality: Number? = null
    var format: ImageFormat? = null
}
