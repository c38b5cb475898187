/*
 * Bundles several stickers as variants behind one sticker whose own source is taken from the first
 * of them, and parcels the whole list after the base sticker fields.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable

class StickerGroup : Sticker, Asset.Group {

    private val stickers: List<Sticker>

    /**
     * first() throws NoSuchElementException on an empty list, so a group needs at least one
     * sticker; elements go into a new list so later changes to the caller's list do not reach the
     * group.
     */
    constructor(assetId: String, stickerAssets: List<Sticker>, options: StickerOptions? = StickerOptions.NO_OPTIONS)
            : super(assetId, stickerAssets.first().stickerSource, options) {
        // Copy list.
        val size = stickerAssets.size
        val collection = ArrayList<Sticker>(size)
        for (i in 0..size - 1) {
            collection.add(stickerAssets[i])
        }
        stickers = collection
    }

    override fun getVariantCount(): Int {
        return stickers.size
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeList(stickers)
    }

    /**
     * Compares only the source taken from the first sticker, so groups that start with the same
     * sticker but differ later are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val that = other as StickerGroup
        return stickerSource == that.stickerSource
    }

    override fun hashCode(): Int {
        return stickerSource.hashCode()
    }

    /**
     * Throws IndexOutOfBoundsException for n outside 0 until getVariantCount().
     */
    override fun getItem(n: Int): Sticker {
        return stickers[n]
    }

    protected constructor(parcel: Parcel) : super(parcel) {
        // Reads the list written last by writeToParcel, after the base fields.
        stickers = parcel.readArrayList(Sticker::class.java.classLoader) as ArrayList<Sticker>
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object StickerGroupCompanion {

        @JvmField
        val CREATOR: Parcelable.Creator<StickerGroup> = object : Parcelable.Creator<StickerGroup> {
            override fun createFromParcel(parcel: Parcel): StickerGroup {
                return StickerGroup(parcel)
            }

            override fun newArray(size: Int): Array<StickerGroup?> {
                return arrayOfNulls(size)
            }
        }

    }

}
