/*
 * Stand-in for the optional animated sticker pack module (its sticker images), which no package here
 * provides: its category holds no stickers.
 */
package ly.img.android.pesdk.assets.sticker.animated

import items.StickerCategoryItem
import items.StickerItem

object StickerPackAnimated {
    @JvmStatic
    fun getStickerCategory() = StickerCategoryItem("imgly_sticker_category_animated", 0, null, getStickerPack())

    @JvmStatic
    fun getStickerPack() = ArrayList<StickerItem>()
}
