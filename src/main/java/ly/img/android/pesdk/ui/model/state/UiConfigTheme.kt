package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.StyleRes
import ly.img.android.pesdk.R
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * The look of the editor: the theme that its activity sets before it shows its views.
 */
open class UiConfigTheme @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    @StyleRes
    fun getTheme(): Int = R.style.Imgly_Theme_Editor

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigTheme> = object : Parcelable.Creator<UiConfigTheme> {
            override fun createFromParcel(source: Parcel) = UiConfigTheme(source)

            override fun newArray(size: Int): Array<UiConfigTheme?> = arrayOfNulls(size)
        }
    }
}
