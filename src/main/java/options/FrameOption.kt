package options

import android.os.Parcel
import android.os.Parcelable
import android.view.View
import items.OptionEntity
import ly.img.android.pesdk.backend.decoder.ImageSource

/**
 * An option of the frame options tool (UiConfigFrame.optionList): its [type] tells the panel what
 * it does, its view gets the view id [viewId].
 */
class FrameOption : OptionEntity {
    private val viewId: Int

    constructor(type: Int, viewId: Int, icon: ImageSource) : super(type, 0, icon) {
        this.viewId = viewId
    }

    private constructor(parcel: Parcel) : super(parcel) {
        viewId = parcel.readInt()
    }

    override fun bindView(view: View) {
        super.bindView(view)
        view.id = viewId
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(viewId)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FrameOption> {
            override fun createFromParcel(source: Parcel) = FrameOption(source)
            override fun newArray(size: Int) = arrayOfNulls<FrameOption>(size)
        }
    }
}
