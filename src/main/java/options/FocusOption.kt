package options

import android.os.Parcel
import android.os.Parcelable
import items.OptionEntity
import ly.img.android.pesdk.backend.model.state.FocusSettings
import resources.R

/**
 * An option of the focus tool (UiConfigFocus): its type is the FocusSettings.BlurType's index
 * (0 no focus, 1 radial, 2 mirrored, 3 linear, 4 gaussian), shown by its name.
 */
class FocusOption : OptionEntity {
    constructor(type: Int) : super(type, NAMES[type], null)

    private constructor(parcel: Parcel) : super(parcel)

    val blurType: FocusSettings.BlurType
        get() = FocusSettings.BlurType.values()[type]

    companion object {
        private val NAMES = intArrayOf(
            R.string.pesdk_focus_button_none, R.string.pesdk_focus_button_radial, R.string.pesdk_focus_button_mirrored,
            R.string.pesdk_focus_button_linear, R.string.pesdk_focus_button_gaussian
        )

        @JvmField
        val CREATOR = object : Parcelable.Creator<FocusOption> {
            override fun createFromParcel(parcel: Parcel) = FocusOption(parcel)
            override fun newArray(size: Int) = arrayOfNulls<FocusOption>(size)
        }
    }
}
