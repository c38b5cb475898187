package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import app.model.Frame
import items.OptionEntity
import ly.img.android.pesdk.backend.decoder.ImageSource
import options.FrameListItem

/** A frame of the frame tool's list: the id of its [Frame] asset, its name and its thumbnail. */
class FrameItem : OptionEntity, FrameListItem {
    val identifier: String

    constructor(identifier: String, name: Int, thumbnail: ImageSource?) : super(-1, name, thumbnail) {
        this.identifier = identifier
    }

    private constructor(parcel: Parcel) : super(parcel) {
        identifier = parcel.readString()!!
    }

    override fun getId() = identifier

    /** The frame of [assets] that this item names, or null. */
    fun getAsset(assets: List<Frame>) = assets.firstOrNull { it.assetId == identifier }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(identifier)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FrameItem> {
            override fun createFromParcel(source: Parcel) = FrameItem(source)
            override fun newArray(size: Int) = arrayOfNulls<FrameItem>(size)
        }
    }
}
