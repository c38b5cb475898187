/*
 * Stores the focus tool's option list as a ValueProperty-backed setting and exposes it read-only
 * through optionList. The list defaults to five FocusOption entries built with the values 0 to 4.
 * Parcel-based construction and the CREATOR let the setting be rebuilt from a parcel.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.utils.ItemList
import options.FocusOption

open class UiConfigFocus @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    private var optionListValue: ItemList<FocusOption> by ValueProperty(
        ItemList<FocusOption>().apply {
            add(FocusOption(0))
            add(FocusOption(1))
            add(FocusOption(2))
            add(FocusOption(3))
            add(FocusOption(4))
        },
        ItemList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null, null, null, null, null
    )


    val optionList: ItemList<FocusOption>
        get() = optionListValue


    override fun clone(): Any = super.clone()


    /**
     * Android uses this to recreate the settings, and newArray yields nulls.
     */
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UiConfigFocus> {
            override fun createFromParcel(source: Parcel) =
                UiConfigFocus(source)

            override fun newArray(size: Int) = Array<UiConfigFocus?>(size) { null }
        }
    }
}
