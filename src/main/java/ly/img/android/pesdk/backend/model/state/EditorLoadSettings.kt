/*
 * Settings type for editor loading that always reports no changes and reaches LoadSettings and
 * LoadState through getSettings on demand.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.ImageSourceType
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

open class EditorLoadSettings : ImglySettings {
    /**
     * Lazily fetched LoadSettings
     */
    private val loadSettings: LoadSettings by lazy {
        // The getSettings lookup runs on first read rather than during construction, including
        // construction from a Parcel.
        getSettings(LoadSettings::class.java)
    }

    /**
     * Lazily fetched LoadState
     */
    private val loadState: LoadState by lazy {
        getSettings(LoadState::class.java)
    }

    constructor() : super()

    protected constructor(parcel: Parcel) : super(parcel)

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    companion object {
        /**
         * Runs once when the companion is initialized; it creates a default ImageSource and
         * discards the result.
         */
        init {
            ImageSource.create(ImageSourceType.DEFAULT)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<EditorLoadSettings> = object : Parcelable.Creator<EditorLoadSettings> {
            override fun createFromParcel(source: Parcel) = EditorLoadSettings(source)

            override fun newArray(size: Int): Array<EditorLoadSettings?> = arrayOfNulls(size)
        }
    }


    /**
     * Always false, so this object never counts as changed, whatever its state.
     */
    override fun hasChanges() = false

    /**
     * Returns 0, meaning the parceled contents carry no file descriptors.
     */
    override fun describeContents(): Int = 0
}
