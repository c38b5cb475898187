/*
 * Entries of the sticker list: single stickers and the categories that hold them, each known by a
 * string id through IdItem. Both keep type -1 and write their own fields after OptionEntity's, and
 * their parcel constructors read them back in that same order. A category writes its stickers as a
 * list and reads them back with StickerItem's class loader.
 */
package items

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource
import model.IdItem

/**
 * A sticker of the sticker list, shown by its thumbnail; its id is the id of its sticker asset
 * (app.model.Sticker) in the AssetConfig.
 */
open class StickerItem : OptionEntity, IdItem {
    private val stickerId: String?
    val thumbnailSource: ImageSource?

    constructor(id: String, name: Int, thumbnailSource: ImageSource?) : super(-1, name, thumbnailSource) {
        stickerId = id
        // The thumbnail is also handed to the base as its icon, so bindView draws it in the row.
        this.thumbnailSource = thumbnailSource
    }

    protected constructor(parcel: Parcel) : super(parcel) {
        stickerId = parcel.readString()
        // Read after the base fields and the id, in the order writeToParcel writes them.
        thumbnailSource = parcel.readParcelable(ImageSource::class.java.classLoader)
    }

    override fun getId() = stickerId

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(stickerId)
        dest.writeParcelable(thumbnailSource, flags)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<StickerItem> {
            override fun createFromParcel(parcel: Parcel) = StickerItem(parcel)
            override fun newArray(size: Int) = arrayOfNulls<StickerItem>(size)
        }
    }
}

/** A sticker that the user added from an image (the personal category). */
class ImageStickerItem(id: String, name: Int, thumbnailSource: ImageSource?) : StickerItem(id, name, thumbnailSource)

/** A category of the sticker list, with its [stickers]. */
class StickerCategoryItem : OptionEntity, IdItem {
    private val categoryId: String?
    val stickers: ArrayList<StickerItem>

    constructor(id: String, name: Int, thumbnailSource: ImageSource?, stickers: ArrayList<StickerItem>) : super(-1, name, thumbnailSource) {
        categoryId = id
        // The given list is kept as it is, not copied, so changes made to it show in the category.
        this.stickers = stickers
    }

    private constructor(parcel: Parcel) : super(parcel) {
        categoryId = parcel.readString()
        // Each sticker is rebuilt through StickerItem's class loader; writeList wrote each one as
        // a Parcelable.
        stickers = ArrayList<StickerItem>().also { parcel.readList(it, StickerItem::class.java.classLoader) }
    }

    override fun getId() = categoryId

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(categoryId)
        dest.writeList(stickers)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<StickerCategoryItem> {
            override fun createFromParcel(parcel: Parcel) = StickerCategoryItem(parcel)
            override fun newArray(size: Int) = arrayOfNulls<StickerCategoryItem>(size)
        }
    }
}
