package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import app.videoclip.VideoClip
import items.OptionEntity
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.utils.DataSourceArrayList

/**
 * The video composition tool's settings: whether the user may add video clips to the one that
 * the editor opened, and the library of clips that the tool offers.
 */
open class UiConfigComposition @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    fun getAllowAddVideoClips() = true

    val videoLibrary: ArrayList<VideoClip> by ValueProperty(
        ArrayList<VideoClip>(), ArrayList::class.java, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null
    )

    /** The quick options of the composition's canvas, and of its trim view. */
    val quickOptionList: DataSourceArrayList<OptionEntity> by ValueProperty(
        DataSourceArrayList<OptionEntity>(), DataSourceArrayList::class.java, RevertStrategy.NONE, true, arrayOf(), null, null, null, null, null
    )

    val quickOptionListTrimView: DataSourceArrayList<OptionEntity> by ValueProperty(
        DataSourceArrayList<OptionEntity>(), DataSourceArrayList::class.java, RevertStrategy.NONE, true, arrayOf(), null, null, null, null, null
    )

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigComposition> = object : Parcelable.Creator<UiConfigComposition> {
            override fun createFromParcel(source: Parcel) = UiConfigComposition(source)

            override fun newArray(size: Int): Array<UiConfigComposition?> = arrayOfNulls(size)
        }
    }
}
