/*
 * A configured sticker category: its id, name, thumbnail and stickers.
 */
package ly.img.android.sdk.config

class StickerCategoryClass {
    var identifier: String? = null
    var name: String? = null
    var thumbnailURI: URI? = null
    var items: Array<ExistingStickerCategoryItem>? = null
}
