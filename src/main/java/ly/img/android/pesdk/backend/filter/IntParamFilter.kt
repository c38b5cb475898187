/*
 * Describes a filter parameterized by two integers, a primary and a secondary value, which are set
 * at construction or restored from a Parcel. Both values are added to the asset's own equality and
 * hash, and they are parceled after the superclass fields.
 */
package ly.img.android.pesdk.backend.filter

import android.os.Parcel
import android.os.Parcelable

@Suppress("unused")
open class IntParamFilter : ImageFilter, ImageFilter.ConfigurableFilter {

    private var primaryValue: Int = 0
    private var secondaryValue: Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other != null && javaClass == other.javaClass) {
            other as IntParamFilter
            // Equal only when the superclass equality holds and both integers match; a subclass
            // instance never equals a plain IntParamFilter because the runtime classes must be
            // identical.
            return super.equals(other) && primaryValue == other.primaryValue && secondaryValue == other.secondaryValue
        }

        return false
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + primaryValue
        result = 31 * result + secondaryValue
        return result
    }

    /**
     * Both return the fixed 0.5 constants, whatever the primary and secondary values are.
     */
    override fun getDefaultValue() = DEFAULT_VALUE
    override fun getCurrentValue() = DEFAULT_CURRENT_VALUE

    fun getSecondaryValue() = secondaryValue
    fun getPrimaryValue() = primaryValue

    constructor(id: String, primary: Int, secondary: Int) : super(id) {
        primaryValue = primary
        secondaryValue = secondary
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)

        parcel.writeInt(primaryValue)
        parcel.writeInt(secondaryValue)
    }

    protected constructor(parcel: Parcel) : super(parcel) {
        // Reads primary then secondary, the order writeToParcel writes them after the superclass
        // data.
        primaryValue = parcel.readInt()
        secondaryValue = parcel.readInt()
    }

    override fun getAssetClass() = ImageFilter::class.java

    override fun describeContents() = 0

    companion object {
        private const val DEFAULT_VALUE = 0.5F
        private const val DEFAULT_CURRENT_VALUE = 0.5F

        @JvmField
        val CREATOR: Parcelable.Creator<IntParamFilter> = object : Parcelable.Creator<IntParamFilter> {
            override fun createFromParcel(source: Parcel) = IntParamFilter(source)

            override fun newArray(size: Int) = arrayOfNulls<IntParamFilter>(size)
        }
    }

}
