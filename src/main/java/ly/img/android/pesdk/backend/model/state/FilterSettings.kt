/*
 * Holds the chosen image filter and its intensity as settings, each stored through a ValueProperty
 * delegate with a default, a type, RevertStrategy.PRIMITIVE and a key string. Intensity writes are
 * clamped to 0..1 before being stored. A Parcelable CREATOR rebuilds instances from a parcel.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.Event
import ly.img.android.pesdk.backend.filter.ImageFilter
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.MathUtils

open class FilterSettings : ImglySettings {

    constructor() : super()

    /**
     * Final, so subclasses cannot change the rule that a filter can be edited exactly when
     * Event.FILTER is licensed.
     */
    final override fun isEditingAllowed(): Boolean = hasEvent(Event.FILTER)

    /**
     * Defaults to ImageFilter.NONE; the public filter property reads and writes through this
     * delegate.
     */
    private var filterValue: ImageFilter by ValueProperty(
        ImageFilter.NONE,
        ImageFilter::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf("FilterSettings.FILTER"),
        null,
        null,
        null,
        null,
        null
    )

    var filter: ImageFilter
        get() = filterValue
        set(value) {
            filterValue = value
        }

    private var filterIntensityValue: Float by ValueProperty(
        1.0f,
        Float::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf("FilterSettings.INTENSITY"),
        null,
        null,
        null,
        null,
        null
    )

    /**
     * The filter intensity, clamped between 0 and 1
     */
    var intensity: Float
        get() = filterIntensityValue
        set(value) {
            // Out-of-range input is clamped, so 1.5 stores 1.0 and -0.2 stores 0.0.
            filterIntensityValue = MathUtils.clamp(value, 0f, 1f)
        }

    override fun clone(): Any {
        return super.clone()
    }

    override fun attachToList(stateHandler: StateHandler) {
        super.attachToList(stateHandler)
        // Runs after super.attachToList, so the revertible state is refreshed once attached to the
        // handler.
        updateRevertible()
    }

    protected constructor(parcel: Parcel) : super(parcel)

    companion object {

        // Restoring goes through the protected parcel constructor; newArray returns nulls of the
        // requested size.
        @JvmField val CREATOR: Parcelable.Creator<FilterSettings> = object : Parcelable.Creator<FilterSettings> {
            override fun createFromParcel(source: Parcel): FilterSettings = FilterSettings(source)
            override fun newArray(size: Int): Array<FilterSettings?> = arrayOfNulls(size)
        }
    }
}
