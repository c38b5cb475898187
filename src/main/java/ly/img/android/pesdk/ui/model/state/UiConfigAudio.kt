/*
 * Holds the audio tool's two settings as ValueProperty delegates on ImglySettings, each starting
 * as an empty list with revert strategy NONE. The CREATOR rebuilds an instance by handing a parcel
 * to the JvmOverloads constructor, which passes it on to ImglySettings.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import items.OptionEntity
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList
import ly.img.android.pesdk.utils.DataSourceArrayList
import model.IdItem

/** The audio tool's settings: its canvas quick options and its library of audio track categories. */
open class UiConfigAudio @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {
    /**
     * Starts as an empty DataSourceArrayList, so the canvas has no quick options until some are
     * added to it.
     */
    val quickOptionList: DataSourceArrayList<OptionEntity> by ValueProperty(
        DataSourceArrayList<OptionEntity>(), DataSourceArrayList::class.java, RevertStrategy.NONE, true, arrayOf(), null, null, null, null, null
    )

    val audioTrackLists: DataSourceIdItemList<IdItem> by ValueProperty(
        DataSourceIdItemList<IdItem>(), DataSourceIdItemList::class.java, RevertStrategy.NONE, true, arrayOf(), null, null, null, null, null
    )

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UiConfigAudio> {
            // The parcel goes to the primary constructor; the no-argument form, with a null
            // parcel, serves new instances.
            override fun createFromParcel(source: Parcel) = UiConfigAudio(source)
            override fun newArray(size: Int) = arrayOfNulls<UiConfigAudio>(size)
        }
    }
}
