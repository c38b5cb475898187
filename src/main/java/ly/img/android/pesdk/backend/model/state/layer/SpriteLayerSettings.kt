package ly.img.android.pesdk.backend.model.state.layer

import android.os.Parcel
import ly.img.android.Event
import ly.img.android.pesdk.backend.layer.base.Layer
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings
import ly.img.android.pesdk.backend.model.state.LayerListSettings

/**
 * Base of the settings of a sprite over the image (a sticker, a text): a layer that is moved,
 * scaled and rotated on the canvas, and edited by the tool that [getLayerToolId] names while it is
 * in edit mode (selected, with its frame shown).
 */
abstract class SpriteLayerSettings : AbsLayerSettings {

    constructor() : super()

    protected constructor(parcel: Parcel) : super(parcel)

    private var editMode = true

    /** Whether the licence gives the feature of this layer. */
    protected abstract fun isLayerAvailable(): Boolean

    /** A sprite whose feature the licence refuses has nothing to show. */
    override fun isValid() = isLayerAvailable()

    protected fun isFeatureEnabled(event: Event) = hasEvent(event)

    /** The order of the layer among the sprites: a higher priority lies above. */
    abstract fun getLayerPriority(): Int

    /** The id of the tool that edits this layer. */
    abstract fun getLayerToolId(): String

    abstract fun getInitialScale(): Float

    abstract fun isFixedSize(): Boolean

    abstract fun createRenderer(): Layer

    final override fun createLayer(): Layer = createRenderer()

    /** True while the layer is selected and its tool edits it. */
    fun isInEditMode() = editMode && getSettings(LayerListSettings::class.java).selectedLayer === this

    fun setEditMode(editMode: Boolean) {
        this.editMode = editMode
        `$triggerStatusChanged`("${javaClass.simpleName}.EDIT_MODE")
    }

    /** Tells the listeners (the holder's and this layer's) of the change [event]. */
    protected fun `$triggerStatusChanged`(event: String) = notifyChanged(event)
}
