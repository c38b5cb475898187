package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import app.model.OverlayOption
import ly.img.android.Event
import ly.img.android.pesdk.backend.model.constant.BlendMode
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * The overlay laid over the image, its blend mode and intensity; editable when the licence gives
 * the overlay feature.
 */
open class OverlaySettings : ImglySettings {

    constructor() : super()

    protected constructor(parcel: Parcel) : super(parcel)

    final override fun isEditingAllowed(): Boolean = hasEvent(Event.OVERLAY)

    var overlayOption: OverlayOption by ValueProperty(
        OverlayOption.NONE, OverlayOption::class.java, RevertStrategy.PRIMITIVE, true,
        arrayOf("OverlaySettings.OVERLAY"), null, null, null, null, null
    )

    var blendMode: BlendMode by ValueProperty(
        BlendMode.NORMAL, BlendMode::class.java, RevertStrategy.PRIMITIVE, true,
        arrayOf("OverlaySettings.BLEND_MODE"), null, null, null, null, null
    )

    var blendIntensity: Float by ValueProperty(
        0.5f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
        arrayOf("OverlaySettings.INTENSITY"), null, null, null, null, null
    )

    /** Tells the listeners that the tool's change of the overlay is done. */
    fun commit() = notifyChanged("OverlaySettings.COMMIT")

    override fun attachToList(stateHandler: StateHandler) {
        super.attachToList(stateHandler)
        updateRevertible()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OverlaySettings> = object : Parcelable.Creator<OverlaySettings> {
            override fun createFromParcel(source: Parcel) = OverlaySettings(source)
            override fun newArray(size: Int): Array<OverlaySettings?> = arrayOfNulls(size)
        }
    }
}
