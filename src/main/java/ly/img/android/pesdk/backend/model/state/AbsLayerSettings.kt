package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import ly.img.android.pesdk.backend.layer.base.Layer
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * Base of the settings of one layer of the image (a sticker, a text...), which [LayerListSettings]
 * keeps in order.
 */
abstract class AbsLayerSettings @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    /** The scale that the canvas fits the crop at while this layer is selected. */
    open val layerScale: Float
        get() = 1f

    open fun isSelectable() = true

    open fun isRemovable() = true

    /** False while the layer has nothing to show. */
    open fun isValid() = true

    /** A name for the layer in lists, or null. */
    open fun getLabel(): String? = null

    private var layerInstance: Layer? = null

    /** The layer that shows these settings in the editor, made on first use ([createLayer]). */
    val layer: Layer
        @Synchronized get() = layerInstance ?: createLayer().also { layerInstance = it }

    /** The layer, if it was made. */
    val layerOrNull: Layer?
        get() = layerInstance

    protected abstract fun createLayer(): Layer

    /** Joins the session of [stateHandler], under its licence. */
    fun attachTo(stateHandler: StateHandler) {
        attachToList(stateHandler)
        updateLockStates()
    }
}
