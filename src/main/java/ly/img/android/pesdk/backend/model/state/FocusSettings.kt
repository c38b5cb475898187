package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import editor.layer.FocusLayer
import ly.img.android.Event
import ly.img.android.pesdk.backend.layer.base.Layer
import ly.img.android.pesdk.backend.model.constant.RevertStrategy

/**
 * The focus (tilt-shift) blur of the image: its kind, and the focus area as RoxFocusOperation
 * renders and FocusLayer edits it, normalized to the image (x, y the centre; radius the sharp
 * part and width the end of the gradient, both relative to the shorter side; rotation in
 * degrees); blurRadius is the strength. Editable when the licence gives the focus feature.
 */
open class FocusSettings @JvmOverloads constructor(parcel: Parcel? = null) : AbsLayerSettings(parcel) {

    enum class BlurType {
        NO_FOCUS, RADIAL, MIRRORED, LINEAR, GAUSSIAN
    }

    final override fun isEditingAllowed(): Boolean = hasEvent(Event.FOCUS)

    var blurType: BlurType by ValueProperty(
        BlurType.NO_FOCUS, BlurType::class.java, RevertStrategy.PRIMITIVE, true,
        arrayOf("FocusSettings.MODE", "FocusSettings.PREVIEW_DIRTY"), null, null, null, null, null
    )

    var x: Double by ValueProperty(
        0.5, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
        arrayOf("FocusSettings.PREVIEW_DIRTY"), null, null, null, null, null
    )

    var y: Double by ValueProperty(
        0.5, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
        arrayOf("FocusSettings.PREVIEW_DIRTY"), null, null, null, null, null
    )

    var radius: Double by ValueProperty(
        0.1, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
        arrayOf("FocusSettings.PREVIEW_DIRTY"), null, null, null, null, null
    )

    var width: Double by ValueProperty(
        0.2, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
        arrayOf("FocusSettings.PREVIEW_DIRTY"), null, null, null, null, null
    )

    var rotation: Float by ValueProperty(
        0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
        arrayOf("FocusSettings.PREVIEW_DIRTY"), null, null, null, null, null
    )

    var blurRadius: Float by ValueProperty(
        0.5f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
        arrayOf("FocusSettings.PREVIEW_DIRTY"), null, null, null, null, null
    )

    /** Sets the whole focus area at once, as FocusLayer's gestures give it. */
    fun setFocusArea(x: Double, y: Double, rotation: Float, width: Double, radius: Double) {
        this.x = x
        this.y = y
        this.rotation = rotation
        this.width = width
        this.radius = radius
    }

    override fun createLayer(): Layer = FocusLayer(settingsList)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FocusSettings> = object : Parcelable.Creator<FocusSettings> {
            override fun createFromParcel(source: Parcel) = FocusSettings(source)
            override fun newArray(size: Int): Array<FocusSettings?> = arrayOfNulls(size)
        }
    }
}
