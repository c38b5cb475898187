package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.view.View
import androidx.annotation.Keep
import app.model.CropAsset
import item.CropItem
import item.MaskItem
import item.WrappedCropItem
import ly.img.android.Event
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.CropMaskSettings
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.OptionListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigAspect
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import resources.R
import kotlin.math.roundToInt

/**
 * The transform tool: the aspects that UiConfigAspect lists and the crop masks crop the image
 * (a pick of the selected pair turns it, 16:9 to 9:16), rotate turns it a quarter clockwise and
 * flip mirrors it. While it is open the crop overlay shows over the image.
 */
open class TransformToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {
    private val transformSettings = stateHandler[TransformSettings::class]
    private val layerListSettings = stateHandler[LayerListSettings::class]
    private val cropMaskSettings = stateHandler[CropMaskSettings::class]

    override fun getLayoutResource() = R.layout.imgly_panel_tool_transform

    override fun getHistorySettings() = arrayOf(TransformSettings::class.java, CropMaskSettings::class.java)

    override val licenseFeature get() = Event.TRANSFORM

    /** The crop overlay takes every gesture (no tap selects another layer, which would leave it). */
    override val canvasMode = 0

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        val cropAssets = stateHandler[AssetConfig::class].getOrCreateAssetList(CropAsset::class.java)
        val items: List<CropItem> = stateHandler[UiConfigAspect::class].aspects + MaskItem.ROUND
        panelView.findViewById<HorizontalListView>(R.id.aspectListView).adapter = OptionListAdapter().apply {
            setList(items)
            setSelection(items.firstOrNull { it.getId() == transformSettings.aspect.assetId })
            setOnItemSelectedListener {
                val item = it as CropItem
                val aspect = ((item as? WrappedCropItem)?.item ?: item).getAspect(cropAssets)
                transformSettings.cropToAspect(aspect)
                // A crop mask's radius is the crop's smaller half-side; no mask, none.
                cropMaskSettings.radius = if (aspect?.isCropped != true) 0 else
                    transformSettings.obtainCropRect().run { (minOf(width(), height()) / 2).roundToInt().also { recycle() } }
            }
        }
        panelView.findViewById<View>(R.id.rotateButton).setOnClickListener { transformSettings.rotateClockwise() }
        panelView.findViewById<View>(R.id.flipButton).setOnClickListener { transformSettings.flipHorizontally() }
        layerListSettings.addLayer(transformSettings)
        layerListSettings.selectLayer(transformSettings)
        transformSettings.layer.onShown()
    }

    override fun onDetached() {
        transformSettings.layer.onHidden()
        layerListSettings.removeLayer(transformSettings)
        super.onDetached()
    }
}
