/*
 * Holds an audio library entry as an option whose getId is the track id and whose title is the
 * name. writeToParcel writes the parent's fields and then the id. The private parcel constructor,
 * reached through CREATOR, reads them back in the same order.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import items.OptionEntity
import model.IdItem

/** An audio track of the audio library: the id of its AudioAsset, and its name. */
class AudioTrackItem : OptionEntity, IdItem {
    private val identifier: String

    constructor(identifier: String, name: String?) : super(-1, 0, null) {
        this.identifier = identifier
        title = name
    }

    private constructor(parcel: Parcel) : super(parcel) {
        identifier = parcel.readString()!!
    }

    override fun getId() = identifier

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(identifier)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AudioTrackItem> {
            override fun createFromParcel(parcel: Parcel) = AudioTrackItem(parcel)
            override fun newArray(size: Int) = arrayOfNulls<AudioTrackItem>(size)
        }
    }
}
