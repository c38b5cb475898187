/*
 * Stand-in for the optional extra sticker pack module (its sticker images), which no package here
 * provides: its category holds no stickers.
 */
package extra

import items.StickerCategoryItem
import items.StickerItem

object StickerPackExtra {
    @JvmStatic
    fun stickerCategory() = StickerCategoryItem("imgly_sticker_category_extra", 0, null, stickerPack())

    @JvmStatic
    fun stickerPack() = ArrayList<StickerItem>()
}
