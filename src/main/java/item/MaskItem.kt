/*
 * Gives the transform tool's list its round crop mask. It is a CropItem whose crop falls back to a
 * 1:1 CropAsset with isCropped set when the asset list has none under its id. Its label comes from
 * a string resource, and it is shown by its own view holder and layout. It parcels its id and then
 * its label resource, and CREATOR reads them back in that order.
 */
package item

import android.os.Parcel
import android.os.Parcelable
import app.model.CropAsset
import assets.AssetList
import crop.R
import ly.img.android.AppContext
import ly.img.android.pesdk.ui.adapter.OptionListAdapter
import ly.img.android.pesdk.ui.viewholder.CropMaskViewHolder

/** A crop mask of the transform tool's list, bound by [CropMaskViewHolder]: a square crop masked by a circle. */
class MaskItem(private val id: String, private val label: Int) : CropItem() {
    override fun getId() = id

    /**
     * The fallback gives the mask a square crop even when no matching asset exists.
     */
    override fun getAspect(assets: AssetList<CropAsset>) = super.getAspect(assets) ?: CropAsset(id, 1, 1, isCropped = true)

    override fun getLabel(assets: AssetList<CropAsset>): String = AppContext.getAppResources().getString(label)

    override fun getViewHolderClass(): Class<out OptionListAdapter.ViewHolder<*, *>> = CropMaskViewHolder::class.java

    override fun getLayoutRes() = R.layout.imgly_list_item_crop_mask

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeInt(label)
    }

    override fun describeContents() = 0

    companion object {
        /** The round mask. */
        @JvmField
        val ROUND = MaskItem("imgly_crop_mask_round", R.string.pesdk_transform_button_roundMask)

        @JvmField
        val CREATOR = object : Parcelable.Creator<MaskItem> {
            override fun createFromParcel(source: Parcel) = MaskItem(source.readString()!!, source.readInt())

            override fun newArray(size: Int) = arrayOfNulls<MaskItem>(size)
        }
    }
}
