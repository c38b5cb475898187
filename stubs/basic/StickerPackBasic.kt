/*
 * Stand-in for the optional basic sticker pack module (its sticker images), which no package here
 * provides: its category holds no stickers.
 */
package basic

import items.StickerCategoryItem
import items.StickerItem

object StickerPackBasic {
    @JvmStatic
    fun stickerCategory() = StickerCategoryItem("imgly_sticker_category_basic", 0, null, stickerPack())

    @JvmStatic
    fun stickerPack() = ArrayList<StickerItem>()
}
