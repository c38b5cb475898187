package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * Whether the photo's background is removed: the main menu's quick option toggles it, and the
 * render chain then shows the photo as the segmentation module gives it back. Undo and redo
 * follow it.
 */
open class BackgroundRemovalSettings(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * An undo or redo that puts a value back sends the event too, so that the chain renders the
     * photo again and the menu shows it.
     */
    var removeBackground: Boolean by ValueProperty(
        false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
        arrayOf("BackgroundRemovalSettings.REMOVE_BACKGROUND"),
        null, null, null, null, { notifyChanged("BackgroundRemovalSettings.REMOVE_BACKGROUND") }
    )

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BackgroundRemovalSettings> = object : Parcelable.Creator<BackgroundRemovalSettings> {
            override fun createFromParcel(source: Parcel) = BackgroundRemovalSettings(source)

            override fun newArray(size: Int): Array<BackgroundRemovalSettings?> = arrayOfNulls(size)
        }
    }
}
