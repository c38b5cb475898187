/*
 * Binds a CropItem to one row of an option list, showing a label for mask items and a mask image,
 * and renders a square thumbnail off the main thread through createAsyncData. The asset list used
 * to resolve labels is fetched once from AssetConfig when the holder is built, and a tap on the
 * row dispatches selection before the item click.
 */
package ly.img.android.pesdk.ui.viewholder

import android.graphics.Bitmap
import android.view.View
import android.widget.TextView

import androidx.annotation.Keep

import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.ui.adapter.OptionListAdapter
import ly.img.android.pesdk.ui.view.CropMaskView

import numeric.NumberUtil
import assets.AssetList
import app.model.CropAsset
import crop.R
import item.CropItem
import item.MaskItem

@Keep
open class CropMaskViewHolder(v: View) :
    OptionListAdapter.ViewHolder<CropItem, Bitmap?>(v), View.OnClickListener {

    val contentHolder: View
    private val textView: TextView?
    private val maskImage: CropMaskView?

    private val assetConfig: AssetConfig
    /**
     * Resolved once in init, and bindData passes it to getLabel on every bind.
     */
    private val cropAspectAssets: AssetList<CropAsset>
    private var currentItemData: CropItem? = null

    init {
        contentHolder = v.findViewById(R.id.contentHolder)
        contentHolder.setOnClickListener(this)
        textView = v.findViewById(R.id.textView)
        maskImage = v.findViewById(R.id.aspectImage)

        assetConfig = stateHandler.getSettings(AssetConfig::class.java)
        cropAspectAssets = assetConfig.getOrCreateAssetList(CropAsset::class.java)
    }

    override fun onClick(v: View) {
        dispatchSelection()
        dispatchOnItemClick()
    }

    override fun setSelectedState(selected: Boolean) {
        contentHolder.isSelected = selected
    }

    override fun bindData(rawItem: CropItem) {
        currentItemData = rawItem
        // Items that are not a MaskItem set the text to null, which clears any label left over
        // from an earlier bind of this recycled row.
        textView?.text = (rawItem as? MaskItem)?.getLabel(cropAspectAssets)

        maskImage?.run {
            visibility = View.VISIBLE
        }

    }

    /**
     * The thumbnail edge is 64 dp in pixels, for example 128 px at a uiDensity of 2.0.
     */
    override fun createAsyncData(item: CropItem): Bitmap? =
        item.createThumbnail(NumberUtil.roundToInt(64 * uiDensity))
}
