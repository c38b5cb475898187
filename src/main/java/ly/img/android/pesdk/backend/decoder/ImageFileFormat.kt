package ly.img.android.pesdk.backend.decoder

/**
 * The file format of an image, by the MIME type that the decoder reports for it.
 */
enum class ImageFileFormat(private val mimeType: String?) {
    PNG("image/png"),
    JPEG("image/jpeg"),
    GIF("image/gif"),
    UNSUPPORTED(null);

    companion object {
        @JvmStatic
        fun fromMimeType(mimeType: String?): ImageFileFormat =
            values().firstOrNull { mimeType != null && it.mimeType == mimeType } ?: UNSUPPORTED
    }
}
