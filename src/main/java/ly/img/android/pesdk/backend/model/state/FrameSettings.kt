package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import app.model.CropAsset
import app.model.Frame
import ly.img.android.Event
import ly.img.android.pesdk.backend.layer.FrameGlLayer
import ly.img.android.pesdk.backend.layer.base.Layer
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import kotlin.math.roundToInt

/**
 * The frame drawn around the image, its width (a fraction of the image's shorter side) and its
 * opacity; editable when the licence gives the frame feature. While a frame is set, its layer is
 * in the layer list and draws it in the preview and the export.
 */
open class FrameSettings @JvmOverloads constructor(parcel: Parcel? = null) : AbsLayerSettings(parcel) {

    final override fun isEditingAllowed(): Boolean = hasEvent(Event.FRAME)

    private var frame: Frame by ValueProperty(
        Frame.NONE, Frame::class.java, RevertStrategy.PRIMITIVE, true,
        arrayOf("FrameSettings.FRAME_CONFIG"), null, null, null, null, null
    )

    var frameConfig: Frame
        get() = frame
        set(value) {
            frame = value
            updateLayer()
        }

    var frameWidth: Float by ValueProperty(
        0.1f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
        arrayOf("FrameSettings.FRAME_CONFIG"), null, null, null, null, null
    )

    var frameOpacity: Float by ValueProperty(
        1f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
        arrayOf("FrameSettings.FRAME_CONFIG"), null, null, null, null, null
    )

    override fun isSelectable() = false

    override fun isRemovable() = false

    override fun createLayer(): Layer = FrameGlLayer(settingsList!!, this)

    override fun onAttached() {
        super.onAttached()
        updateLayer()
    }

    /** Puts the layer into the layer list while a frame is set, and takes it out when none is. */
    private fun updateLayer() {
        if (settingsList == null) return
        val layers = getSettings(LayerListSettings::class.java)
        val listed = this in layers.layerSettingsList
        if (!frame.isEmpty && !listed) layers.addLayer(this) else if (frame.isEmpty && listed) layers.removeLayer(this)
    }

    /**
     * Re-fits the frame to the crop's aspect: a frame made for another ratio gives way to the first
     * frame of the asset config that fits it, or to none.
     */
    fun fitToCropAspect(transformSettings: TransformSettings, assetConfig: AssetConfig) {
        val crop = transformSettings.obtainCropRect()
        val cropAsset = CropAsset("crop", crop.width().roundToInt(), crop.height().roundToInt())
        crop.recycle()
        if (!frame.matchesRatio(cropAsset)) {
            frameConfig = assetConfig.getOrCreateAssetList(Frame::class.java).firstOrNull { it.matchesRatio(cropAsset) } ?: Frame.NONE
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FrameSettings> = object : Parcelable.Creator<FrameSettings> {
            override fun createFromParcel(source: Parcel) = FrameSettings(source)
            override fun newArray(size: Int): Array<FrameSettings?> = arrayOfNulls(size)
        }
    }
}
