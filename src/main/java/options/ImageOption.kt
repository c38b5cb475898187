/*
 * A tool option with an image and an extra int id; parceling writes the id after OptionEntity's
 * own fields.
 */
package options

import android.os.Parcel
import android.os.Parcelable
import items.OptionEntity
import ly.img.android.pesdk.backend.decoder.ImageSource

/** An option of a tool shown by its image or icon; [id] names it. */
open class ImageOption : OptionEntity {
    val id: Int

    constructor(type: Int, id: Int, image: ImageSource?) : super(type, 0, image) {
        this.id = id
    }

    /**
     * Reads id after super has read its fields, the same order writeToParcel writes them in;
     * changing one side alone breaks unparceling.
     */
    protected constructor(parcel: Parcel) : super(parcel) {
        id = parcel.readInt()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(id)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ImageOption> {
            override fun createFromParcel(parcel: Parcel) = ImageOption(parcel)
            override fun newArray(size: Int) = arrayOfNulls<ImageOption>(size)
        }
    }
}
