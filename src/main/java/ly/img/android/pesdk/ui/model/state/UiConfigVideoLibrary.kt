/*
 * Holds one ValueProperty-delegated setting, videoClipLists, which starts as an empty
 * DataSourceIdItemList with revert strategy NONE. The CREATOR rebuilds an instance by passing a
 * parcel to the JvmOverloads constructor.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList
import model.IdItem

/** The video library of the composition tool: its categories of video clips. */
open class UiConfigVideoLibrary @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {
    val videoClipLists: DataSourceIdItemList<IdItem> by ValueProperty(
        DataSourceIdItemList<IdItem>(), DataSourceIdItemList::class.java, RevertStrategy.NONE, true, arrayOf(), null, null, null, null, null
    )

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UiConfigVideoLibrary> {
            // Hands the parcel on to ImglySettings; newArray returns an array of nulls of the size
            // asked for.
            override fun createFromParcel(source: Parcel) = UiConfigVideoLibrary(source)
            override fun newArray(size: Int) = arrayOfNulls<UiConfigVideoLibrary>(size)
        }
    }
}
