package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import brush.painting.Painting
import editor.layer.BrushLayer
import ly.img.android.Event
import ly.img.android.pesdk.backend.layer.base.Layer
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.state.UiConfigBrush
import model.Brush

/**
 * The brush layer: the [painting] on the image, whether touches paint now ([isInEditMode], while
 * the brush tool is open), and the brush that the next stroke takes; editable when the licence
 * gives the brush feature.
 */
open class BrushSettings @JvmOverloads constructor(parcel: Parcel? = null) : AbsLayerSettings(parcel) {

    val painting = Painting()

    @Volatile
    var isInEditMode = false

    /** ARGB; while none is set, UiConfigBrush's default colour. */
    var brushColor: Int? by ValueProperty(
        null, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
        arrayOf("BrushSettings.COLOR"), null, null, null, null, null
    )

    /** The stamp's radius, as a fraction of the image's longer side. */
    var brushSize: Float by ValueProperty(
        0.05f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
        arrayOf("BrushSettings.SIZE"), null, null, null, null, null
    )

    var brushHardness: Float by ValueProperty(
        0.5f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
        arrayOf("BrushSettings.HARDNESS"), null, null, null, null, null
    )

    /** The brush of the next stroke. */
    val currentBrush: Brush
        get() = Brush(brushSize.toDouble(), brushHardness.toDouble(), brushColor ?: getSettings(UiConfigBrush::class.java).brushColor)

    final override fun isEditingAllowed(): Boolean = hasEvent(Event.BRUSH)

    override fun isSelectable() = false

    override fun createLayer(): Layer = BrushLayer(settingsList, this)

    override fun attachToList(stateHandler: StateHandler) {
        super.attachToList(stateHandler)
        updateRevertible()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BrushSettings> = object : Parcelable.Creator<BrushSettings> {
            override fun createFromParcel(source: Parcel) = BrushSettings(source)
            override fun newArray(size: Int): Array<BrushSettings?> = arrayOfNulls(size)
        }
    }
}
