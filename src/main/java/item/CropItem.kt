package item

import android.graphics.Bitmap
import android.view.View
import app.model.CropAsset
import assets.AssetList
import crop.R
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.ui.adapter.AdapterItem
import ly.img.android.pesdk.ui.adapter.OptionListAdapter
import ly.img.android.pesdk.ui.viewholder.CropViewHolder
import model.IdItem

/**
 * A row of the transform tool's crop list, bound by [CropViewHolder]: a label and an icon, or a
 * preview of the crop's aspect. Its crop is the [CropAsset] that the asset config holds under its id.
 */
abstract class CropItem : AdapterItem, IdItem {
    private var selected = false

    open val imageSource: ImageSource?
        get() = null

    fun hasImageSource() = imageSource != null

    /** A picture of the item for a row without an image source; none by default. */
    open fun createThumbnail(size: Int): Bitmap? = null

    open fun getAspect(assets: AssetList<CropAsset>): CropAsset? = assets.firstOrNull { it.assetId == getId() }

    abstract fun getLabel(assets: AssetList<CropAsset>): String?

    override fun isEnabled() = true

    override fun isSelected() = selected

    override fun setSelected(selected: Boolean) {
        this.selected = selected
    }

    override fun getViewHolderClass(): Class<out OptionListAdapter.ViewHolder<*, *>> = CropViewHolder::class.java

    override fun getLayoutRes() = R.layout.imgly_list_item_crop

    override fun bindView(view: View) {}

    override fun findIndex(id: String) = -1
}

/** An item that shows one of two crops (an aspect and its turned twin); [rotate] switches them. */
interface WrappedCropItem {
    val item: CropItem

    fun rotate()
}
