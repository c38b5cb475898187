/*
 * Binds a CropItem to a row of the crop option list, showing either the item's image source or a
 * preview of its aspect ratio, with a label resolved against the crop asset list that is fetched
 * from AssetConfig at construction. Items without an image source get a thumbnail from
 * createAsyncData, and the second bindData overload puts that bitmap into the icon view. A tap on
 * a row that is already selected rotates a WrappedCropItem and invalidates the list before the
 * usual selection and click dispatch.
 */
package ly.img.android.pesdk.ui.viewholder

import android.graphics.Bitmap
import android.view.View
import android.widget.TextView

import androidx.annotation.Keep

import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.ui.adapter.OptionListAdapter
import ly.img.android.pesdk.ui.view.CropAspectView
import ly.img.android.pesdk.ui.widgets.ImageSourceView

import numeric.NumberUtil
import assets.AssetList
import app.model.CropAsset
import crop.R
import item.CropItem
import item.WrappedCropItem

@Keep
open class CropViewHolder(v: View) : OptionListAdapter.ViewHolder<CropItem, Bitmap?>(v),
    View.OnClickListener {

    val contentHolder: View
    private val textView: TextView?
    private val iconView: ImageSourceView?
    private val aspectImage: CropAspectView?

    private val assetConfig: AssetConfig
    private val cropAspectAssets: AssetList<CropAsset>
    private var currentItemData: CropItem? = null

    init {
        contentHolder = v.findViewById(R.id.contentHolder)
        contentHolder.setOnClickListener(this)
        textView = v.findViewById(R.id.textView)
        iconView = v.findViewById(R.id.iconView)
        aspectImage = v.findViewById(R.id.aspectImage)

        assetConfig = stateHandler.getSettings(AssetConfig::class.java)
        cropAspectAssets = assetConfig.getOrCreateAssetList(CropAsset::class.java)
    }

    override fun onClick(v: View) {
        // Selection is read before dispatchSelection runs, so only a second tap on the current row
        // rotates it. The first tap only selects the row.
        if (contentHolder.isSelected) {
            currentItemData.let {
                if (it is WrappedCropItem) {
                    it.rotate()
                    dispatchInvalidate()
                }
            }
        }
        dispatchSelection()
        dispatchOnItemClick()
    }

    override fun setSelectedState(selected: Boolean) {
        contentHolder.isSelected = selected
    }

    override fun createAsyncData(item: CropItem): Bitmap? {
        // The thumbnail edge is 64 dp in pixels, for example 96 px at a uiDensity of 1.5. Items
        // with an image source return null and get no async bitmap.
        if (!item.hasImageSource()) {
            return item.createThumbnail(NumberUtil.roundToInt(64 * uiDensity))
        }
        return null
    }

    override fun bindData(rawItem: CropItem) {
        currentItemData = rawItem
        // A WrappedCropItem is unwrapped here, so the label, image source and aspect all come from
        // the inner item.
        val data = when (rawItem) {
            is WrappedCropItem -> rawItem.item
            else -> rawItem
        }
        textView?.text = data.getLabel(cropAspectAssets)

        if (data.hasImageSource()) {
            iconView?.run {
                visibility = View.VISIBLE
                setImageSource(data.imageSource)
            }
            aspectImage?.run {
                visibility = View.INVISIBLE
            }
        } else {
            iconView?.run {
                visibility = View.INVISIBLE
            }
            aspectImage?.run {
                val aspectAsset = data.getAspect(cropAspectAssets) ?: CropAsset.DEFAULT
                // A free aspect has no ratio to draw, so the preview is hidden. A missing aspect
                // first falls back to CropAsset.DEFAULT.
                if (aspectAsset.isFree) {
                    visibility = View.INVISIBLE
                } else {
                    setAspect(aspectAsset.aspect.toFloat())
                    visibility = View.VISIBLE
                }
            }
        }
    }

    override fun bindData(item: CropItem, bitmap: Bitmap) {
        // The async bitmap only goes into iconView, shown in place of the aspect preview.
        iconView?.setImageBitmap(bitmap)
        iconView?.visibility = View.VISIBLE
        aspectImage?.visibility = View.INVISIBLE
    }
}
