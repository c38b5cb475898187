package app.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import java.util.UUID
import ly.img.android.pesdk.backend.decoder.ImageSource

/**
 * A sticker asset backed by an [ImageSource].
 *
 * Several stickers can be combined in a [StickerGroup].
 */
open class Sticker : Asset, Cloneable {

    /**
     * The associated [ImageSource].
     */
    val stickerSource: ImageSource

    /**
     * @return The [StickerOptions] of this sticker, may be `null`.
     */
    val options: StickerOptions?

    constructor(assetId: String?, stickerSource: ImageSource, options: StickerOptions? = StickerOptions.NO_OPTIONS) : super(assetId!!) {
        // assetId is nullable in the signature, but the !! in the super call throws on null.
        this.stickerSource = stickerSource
        this.options = options
    }

    constructor(assetId: String?, resourceId: Int, options: StickerOptions?) : super(assetId!!) {
        // Builds the source from an Android resource id.
        stickerSource = ImageSource.create(resourceId)
        this.options = options
    }

    protected constructor(parcel: Parcel) : super(parcel) {
        stickerSource = parcel.readParcelable<ImageSource>(ImageSource::class.java.classLoader)!!
        // -1 stands for null options. Other values are ordinals, so reordering StickerOptions
        // changes what existing parcels decode to.
        val optionsOrdinal = parcel.readInt()
        options = if (optionsOrdinal == -1) {
            null
        } else {
            StickerOptions.values()[optionsOrdinal]
        }
    }

    /** Whether the sticker's background may be removed (segmentation): a photo that the user brought. */
    var supportsBackgroundRemoval = false

    /** Stickers do not change: the undo history keeps a copy of the one a layer shows. */
    public override fun clone(): Any = super.clone()

    open fun getVariantCount(): Int {
        return stickerSource.variantCount
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)

        dest.writeParcelable(stickerSource, flags)
        // Writes -1 for null, matching the parcel constructor.
        dest.writeInt(if (options == null) -1 else options.ordinal)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val that = other as Sticker
        // Compares only the sticker source, not assetId or options.
        return stickerSource == that.stickerSource
    }

    override fun hashCode(): Int {
        return stickerSource.hashCode()
    }

    override fun getAssetClass(): Class<out Asset> {
        return Sticker::class.java
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The content options of a [Sticker].
     */
    enum class StickerOptions {
        NO_OPTIONS,

        SOLID_STICKER,

        COLORIZED_STICKER,

        /**
         * For using the adjustment options.
         */
        ADJUSTMENT_OPTIONS;

        /**
         * Aliases for the constants. Because they are vars, they can be reassigned at runtime.
         */
        companion object StickerOptionsCompanion {
            /**
             * @see StickerOptions.COLORIZED_STICKER
             */
            @JvmField
            var COLORIZED: StickerOptions = COLORIZED_STICKER

            /**
             * @see StickerOptions.SOLID_STICKER
             */
            @JvmField
            var AS_IS: StickerOptions = SOLID_STICKER
        }
    }

    companion object StickerCompanion {

        @JvmField
        val CREATOR: Parcelable.Creator<Sticker> = object : Parcelable.Creator<Sticker> {
            override fun createFromParcel(parcel: Parcel): Sticker {
                return Sticker(parcel)
            }

            override fun newArray(size: Int): Array<Sticker?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * The options used for stickers created by [createFromUri] and [createFromBase64].
         */
        @JvmField
        var defaultOptions: StickerOptions = StickerOptions.NO_OPTIONS

        /**
         * Creates a locked [Sticker] with a random id from the image at the given [Uri].
         */
        @JvmStatic
        fun createFromUri(uri: Uri?): Sticker {
            val source = ImageSource.create(uri!!)
            // Called on the source before the sticker wraps it.
            source.fixExifRotation()

            // A random UUID gives each upload a distinct asset id, so equal images loaded twice
            // still get separate ids.
            val identifier = "imgly_upload_" + UUID.randomUUID()
            val sticker = Sticker(identifier, source, defaultOptions)
            sticker.supportsBackgroundRemoval = true
            // lock() is protected in Asset and is reachable here because the companion is nested
            // in a subclass; the locked flag survives parceling.
            sticker.lock()
            return sticker
        }

        /**
         * Creates a locked [Sticker] from a Base64 encoded image.
         */
        fun createFromBase64(externalIdentifier: String?, base64: String?): Sticker {
            // A null externalIdentifier throws in the constructor's !!.
            val sticker = Sticker(externalIdentifier, ImageSource.createFromBase64String(base64!!), defaultOptions)
            sticker.supportsBackgroundRemoval = true
            sticker.lock()
            return sticker
        }

    }

}
