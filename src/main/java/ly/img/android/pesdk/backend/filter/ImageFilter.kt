package ly.img.android.pesdk.backend.filter

import android.os.Parcel
import android.os.Parcelable

import app.model.Asset

/**
 * Every filter is an Asset; subclasses add their own parcel fields after the ones written here.
 */
@Suppress("unused")
open class ImageFilter : Asset {

    protected constructor(id: String) : super(id)

    protected constructor(parcel: Parcel) : super(parcel)

    private val defaultValue = 1F
    private var currentValue = 0F

    /**
     * Returns the default value. See [currentValue]
     *
     * @return the default value. See [currentValue]
     */
    open fun getDefaultValue() = defaultValue

    /**
     * Returns the current value. See [defaultValue]
     *
     * @return the current value. See [defaultValue]
     */
    open fun getCurrentValue() = currentValue

    /**
     * Returns true if this filter is parameterized
     */
    fun isParameterized() = this is ConfigurableFilter

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
    }

    /**
     * Subclasses return this same class too, so every filter is reported under ImageFilter.
     */
    override fun getAssetClass(): Class<out Asset> = ImageFilter::class.java

    override fun describeContents() = 0

    interface ConfigurableFilter

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ImageFilter> = object : Parcelable.Creator<ImageFilter> {
            // Builds a plain ImageFilter; subclasses need their own CREATOR to restore their extra
            // fields.
            override fun createFromParcel(source: Parcel) = ImageFilter(source)

            override fun newArray(size: Int) = arrayOfNulls<ImageFilter>(size)
        }

        @JvmField
        val NONE = ImageFilter("imgly_filter_none")
    }

}
