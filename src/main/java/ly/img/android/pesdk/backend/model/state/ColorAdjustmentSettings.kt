/*
 * Holds the editor's twelve color adjustment values as Float properties. Each property is
 * delegated to ValueProperty with its default, its boxed type, RevertStrategy.PRIMITIVE
 * and a pair of event names. reset writes the same defaults back through those delegates. Editing
 * is allowed only when the ADJUSTMENTS event is present, and CREATOR rebuilds instances from a
 * Parcel through the protected constructor.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.Event
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

open class ColorAdjustmentSettings : ImglySettings {
    /**
     * Gamma is the only adjustment whose default is 1 rather than 0. Like every property here, its
     * event list pairs its own name with the shared ColorAdjustmentSettings.PREVIEW_DIRTY name.
     */
    var gamma: Float by ValueProperty(
            1f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
            arrayOf("ColorAdjustmentSettings.GAMMA", "ColorAdjustmentSettings.PREVIEW_DIRTY"),
            null, null, null, null, null
    )

    /**
     * Between properties, only the default and the first event name differ; the other delegate
     * arguments are the same throughout.
     */
    var blacks: Float by ValueProperty(
            0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
            arrayOf("ColorAdjustmentSettings.BLACKS", "ColorAdjustmentSettings.PREVIEW_DIRTY"),
            null, null, null, null, null
    )
    var whites: Float by ValueProperty(
            0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
            arrayOf("ColorAdjustmentSettings.WHITES", "ColorAdjustmentSettings.PREVIEW_DIRTY"),
            null, null, null, null, null
    )
    var shadow: Float by ValueProperty(
            0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
            arrayOf("ColorAdjustmentSettings.SHADOW", "ColorAdjustmentSettings.PREVIEW_DIRTY"),
            null, null, null, null, null
    )
    var clarity: Float by ValueProperty(
            0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
            arrayOf("ColorAdjustmentSettings.CLARITY", "ColorAdjustmentSettings.PREVIEW_DIRTY"),
            null, null, null, null, null
    )

    var exposure: Float by ValueProperty(
            0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
            arrayOf("ColorAdjustmentSettings.EXPOSURE", "ColorAdjustmentSettings.PREVIEW_DIRTY"),
            null, null, null, null, null
    )

    var contrast: Float by ValueProperty(
            0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
            arrayOf("ColorAdjustmentSettings.CONTRAST", "ColorAdjustmentSettings.PREVIEW_DIRTY"),
            null, null, null, null, null
    )
    var highlight: Float by ValueProperty(
            0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
            arrayOf("ColorAdjustmentSettings.HIGHLIGHT", "ColorAdjustmentSettings.PREVIEW_DIRTY"),
            null, null, null, null, null
    )
    var sharpness: Float by ValueProperty(
            0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
            arrayOf("ColorAdjustmentSettings.SHARPNESS", "ColorAdjustmentSettings.PREVIEW_DIRTY"),
            null, null, null, null, null
    )
    var saturation: Float by ValueProperty(
            0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
            arrayOf("ColorAdjustmentSettings.SATURATION", "ColorAdjustmentSettings.PREVIEW_DIRTY"),
            null, null, null, null, null
    )
    var brightness: Float by ValueProperty(
            0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
            arrayOf("ColorAdjustmentSettings.BRIGHTNESS", "ColorAdjustmentSettings.PREVIEW_DIRTY"),
            null, null, null, null, null
    )
    /**
     * Temperature is the last of the twelve values. A property added after it must also get its
     * default in reset, or reset will leave it untouched.
     */
    var temperature: Float by ValueProperty(
            0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
            arrayOf("ColorAdjustmentSettings.TEMPERATURE", "ColorAdjustmentSettings.PREVIEW_DIRTY"),
            null, null, null, null, null
    )

    constructor() : super()

    /**
     * CREATOR calls this to restore an instance from a Parcel; reading the stored values is left
     * to the ImglySettings constructor.
     */
    protected constructor(parcel: Parcel) : super(parcel)

    /**
     * Editing is allowed only when hasEvent reports Event.ADJUSTMENTS, and because the property is
     * final, subclasses cannot change this check.
     */
    final override fun isEditingAllowed() = hasEvent(Event.ADJUSTMENTS)

    /**
     * Widens clone to public and defers entirely to ImglySettings.clone.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * Assigns each default through its property setter, so these writes go through the delegates
     * like any other edit. For example, after gamma = 1.4f and contrast = 0.3f, reset brings them
     * back to 1f and 0f.
     */
    fun reset() {
        gamma = 1f
        blacks = 0f
        whites = 0f
        shadow = 0f
        clarity = 0f
        exposure = 0f
        contrast = 0f
        highlight = 0f
        sharpness = 0f
        saturation = 0f
        brightness = 0f
        temperature = 0f
    }

    companion object {

        /**
         * JvmField exposes CREATOR as a static field, as Android's Parcelable contract requires.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ColorAdjustmentSettings> = object : Parcelable.Creator<ColorAdjustmentSettings> {
            override fun createFromParcel(source: Parcel) = ColorAdjustmentSettings(source)

            override fun newArray(size: Int): Array<ColorAdjustmentSettings?> = arrayOfNulls(size)
        }
    }
}
