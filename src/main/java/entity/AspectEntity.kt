package entity

import android.os.Parcel
import android.os.Parcelable
import app.model.CropAsset
import aspect.AspectType
import assets.AssetList
import crop.R
import item.CropItem
import item.WrappedCropItem
import ly.img.android.AppContext
import ly.img.android.pesdk.backend.decoder.ImageSource

/**
 * A crop aspect that the transform tool offers. A RATIO aspect takes its ratio from its id, whose
 * last two parts are the width and the height ("imgly_crop_16_9").
 */
open class AspectEntity @JvmOverloads constructor(
    private val id: String,
    val type: AspectType = AspectType.RATIO,
    val icon: ImageSource? = null
) : CropItem(), Parcelable {

    override fun getId() = id

    override val imageSource: ImageSource?
        get() = icon

    /** The asset config's crop under this id, else this aspect's own; none for the image's own aspect. */
    override fun getAspect(assets: AssetList<CropAsset>): CropAsset? = super.getAspect(assets) ?: when (type) {
        AspectType.FREE -> CropAsset(id)
        AspectType.ONE_TO_ONE -> CropAsset(id, 1, 1)
        AspectType.RATIO -> id.split('_').takeLast(2).let { CropAsset(id, it[0].toInt(), it[1].toInt()) }
    }

    override fun getLabel(assets: AssetList<CropAsset>): String? = when (type) {
        AspectType.FREE -> AppContext.getAppResources().getString(R.string.pesdk_transform_button_freeCrop)
        AspectType.ONE_TO_ONE -> "1:1"
        AspectType.RATIO -> id.split('_').takeLast(2).joinToString(":")
    }

    /** The width over the height that this aspect crops to, for an image of [imageRatio]; null for any. */
    open fun getAspectRatio(imageRatio: Float): Float? = when (type) {
        AspectType.FREE -> null
        AspectType.ONE_TO_ONE -> 1f
        AspectType.RATIO -> id.split('_').takeLast(2).let { it[0].toFloat() / it[1].toFloat() }
    }

    /** Whether a crop of [cropRatio] on an image of [imageRatio] keeps this aspect. */
    open fun matches(cropRatio: Float, imageRatio: Float) =
        getAspectRatio(imageRatio)?.let { Math.abs(it - cropRatio) <= it * 0.01f } ?: true

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeInt(type.ordinal)
        dest.writeParcelable(icon, flags)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AspectEntity> {
            override fun createFromParcel(source: Parcel) = AspectEntity(
                source.readString()!!, AspectType.values()[source.readInt()], source.readParcelable(ImageSource::class.java.classLoader)
            )

            override fun newArray(size: Int) = arrayOfNulls<AspectEntity>(size)
        }
    }
}

/** The image's own aspect. */
class OriginalAspectEntity : AspectEntity("imgly_crop_original") {
    override fun getAspectRatio(imageRatio: Float): Float? = imageRatio

    override fun getAspect(assets: AssetList<CropAsset>): CropAsset? = assets.firstOrNull { it.assetId == getId() }

    override fun getLabel(assets: AssetList<CropAsset>): String = AppContext.getAppResources().getString(R.string.pesdk_transform_button_resetCrop)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<OriginalAspectEntity> {
            override fun createFromParcel(source: Parcel) = OriginalAspectEntity().also { AspectEntity.CREATOR.createFromParcel(source) }

            override fun newArray(size: Int) = arrayOfNulls<OriginalAspectEntity>(size)
        }
    }
}

/** An aspect and its turned twin (16:9 and 9:16) in one entry: a crop keeps it when it keeps either. */
class AspectPairEntity(val first: AspectEntity, val second: AspectEntity) : AspectEntity(first.getId()), WrappedCropItem {
    override var item: CropItem = first
        private set

    override fun rotate() {
        item = if (item === first) second else first
    }

    override fun matches(cropRatio: Float, imageRatio: Float) =
        first.matches(cropRatio, imageRatio) || second.matches(cropRatio, imageRatio)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        first.writeToParcel(dest, flags)
        second.writeToParcel(dest, flags)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AspectPairEntity> {
            override fun createFromParcel(source: Parcel) =
                AspectPairEntity(AspectEntity.CREATOR.createFromParcel(source), AspectEntity.CREATOR.createFromParcel(source))

            override fun newArray(size: Int) = arrayOfNulls<AspectPairEntity>(size)
        }
    }
}
