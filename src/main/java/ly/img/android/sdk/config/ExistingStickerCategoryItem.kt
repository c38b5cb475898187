/*
 * Describes a sticker entry. Its thumbnail falls back to the sticker URI when unset, and its tint
 * mode reads as ADJUSTMENTS whenever adjustments is true.
 */
package ly.img.android.sdk.config

class ExistingStickerCategoryItem {
    var identifier: String? = null
    var stickerURI: URI? = null
    var thumbnailURI: URI? = null
        get() = field ?: stickerURI
    var name: String? = null
    internal var tintMode: TintMode? = null
        get() = if (adjustments == true) {
            TintMode.ADJUSTMENTS
        } else {
            field
        }
    var adjustments: Boolean? = null
}
