package ly.img.android.pesdk.backend.model.state

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.layer.SpriteLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.LayerSettingsList
import java.util.concurrent.locks.ReentrantLock

/**
 * The layers over the image, bottom first, and the one that is selected. Readers that walk the
 * list hold [lock] while they do.
 */
open class LayerListSettings @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * Once the settings are attached, a [LayerSettingsList]: the placeholder layer follows the last
     * one. The list changes in place, so it is no recorded change.
     */
    var layerSettingsList: MutableList<AbsLayerSettings> by ValueProperty(
        ArrayList<AbsLayerSettings>(), ArrayList::class.java, RevertStrategy.SETTINGS_LIST_REVERT, false,
        arrayOf("LayerListSettings.LAYER_LIST"), null, null, null, null, null
    )
        private set

    /** The colour behind the image, RGBA from 0 to 1. */
    var backgroundColor: FloatArray by ValueProperty(
        floatArrayOf(0f, 0f, 0f, 0f), FloatArray::class.java, RevertStrategy.PRIMITIVE, true,
        arrayOf("LayerListSettings.BACKGROUND_COLOR", "LayerListSettings.PREVIEW_DIRTY"), null, null, null, null, null
    )

    val colorInt: Int
        get() = backgroundColor.let { Color.argb(it[3], it[0], it[1], it[2]) }

    var selectedLayer: AbsLayerSettings? = null
        private set

    private val listLock = ReentrantLock()

    fun lock() = listLock.lock()

    fun unlock() = listLock.unlock()

    override fun onAttached() {
        if (layerSettingsList !is LayerSettingsList) layerSettingsList = LayerSettingsList(this).apply { addAll(layerSettingsList) }
        settingsList?.let { handler -> layerSettingsList.forEach { it.attachTo(handler) } }
    }

    /** Adds [layer] on top of the others, in the session of these settings. */
    fun addLayer(layer: AbsLayerSettings) {
        settingsList?.let { layer.attachTo(it) }
        lock()
        try {
            layerSettingsList.add(layer)
        } finally {
            unlock()
        }
        notifyChanged("LayerListSettings.LAYER_LIST")
        notifyChanged("LayerListSettings.PREVIEW_DIRTY")
    }

    fun removeLayer(layer: AbsLayerSettings) {
        if (selectedLayer == layer) selectLayer(null)
        lock()
        try {
            layerSettingsList.remove(layer)
        } finally {
            unlock()
        }
        layer.layerOrNull?.detachFromUI()
        notifyChanged("LayerListSettings.LAYER_LIST")
        notifyChanged("LayerListSettings.PREVIEW_DIRTY")
    }

    /** Selects [layer], or none; selecting the selected layer again tells "RESELECTED_LAYER". */
    fun selectLayer(layer: AbsLayerSettings?) {
        val reselected = layer == selectedLayer
        selectedLayer = layer
        (layer as? SpriteLayerSettings)?.setEditMode(true)
        notifyChanged(if (reselected) "LayerListSettings.RESELECTED_LAYER" else "LayerListSettings.SELECTED_LAYER")
    }

    /** The editing of [layer] is done: it is no longer selected. */
    fun commitLayer(layer: AbsLayerSettings) {
        if (selectedLayer == layer) selectLayer(null)
    }

    fun isLayerLocked(layer: AbsLayerSettings?) = false

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LayerListSettings> = object : Parcelable.Creator<LayerListSettings> {
            override fun createFromParcel(source: Parcel) = LayerListSettings(source)

            override fun newArray(size: Int): Array<LayerListSettings?> = arrayOfNulls(size)
        }
    }
}
