/*
 * Describes an overlay asset: an image source drawn with a blend mode and an opacity that only the
 * constructors set. It is Parcelable: writeToParcel appends source, opacity and blend mode after
 * the base Asset data, and the parcel constructor must read them back in that same order. Equality
 * and hash depend on the overlay source alone.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable
import imagesource.ImageSources
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.BlendMode

open class OverlayOption : Asset {
    val overlaySource: ImageSource
    var blendMode: BlendMode = BlendMode.NORMAL
        private set
    var opacity: Float = 0.5f
        private set

    constructor(reference: String?,
                overlaySource: ImageSource,
                defaultBlendMode: BlendMode,
                opacity: Float) : super(reference!!) {
        this.overlaySource = overlaySource
        blendMode = defaultBlendMode
        this.opacity = opacity
    }

    constructor(reference: String?,
                overlayResId: Int,
                defaultBlendMode: BlendMode,
                defaultOpacity: Float) : super(reference!!) {
        this.overlaySource = ImageSource.create(overlayResId)
        blendMode = defaultBlendMode
        opacity = defaultOpacity
    }

    protected constructor(parcel: Parcel) : super(parcel) {
        overlaySource = parcel.readParcelable(ImageSource::class.java.classLoader)!!
        opacity = parcel.readFloat()
        // The blend mode travels as its enum ordinal, so reordering the BlendMode constants
        // changes what existing parcels decode to.
        blendMode = BlendMode.values()[parcel.readInt()]
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Only exact OverlayOption instances can be equal; a subclass instance with the same
        // source returns false.
        if (other == null || OverlayOption::class.java != other.javaClass) return false

        val assetOverlay = other as OverlayOption
        return overlaySource == assetOverlay.overlaySource
    }

    override fun hashCode(): Int {
        // Matches equals, which also looks only at overlaySource, so options differing just in
        // blend mode or opacity share a hash.
        return overlaySource.hashCode()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeParcelable(overlaySource, flags)
        dest.writeFloat(opacity)
        dest.writeInt(blendMode.ordinal)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun getAssetClass(): Class<out Asset> {
        return OverlayOption::class.java
    }

    companion object {
        /**
         * The overlay option that shows no overlay.
         */
        @JvmField
        val NONE = OverlayOption("imgly_overlay_none", ImageSources.NONE, BlendMode.NORMAL, 1f)

        /**
         * Container object that is used to instantiate a overlay object from this parcel.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<OverlayOption> = object : Parcelable.Creator<OverlayOption> {
            override fun createFromParcel(source: Parcel): OverlayOption {
                return OverlayOption(source)
            }

            override fun newArray(size: Int): Array<OverlayOption?> {
                return arrayOfNulls(size)
            }
        }
    }
}
