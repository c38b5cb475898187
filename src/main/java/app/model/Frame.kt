/*
 * Describes a frame by an optional mask, optional image sources, a crop asset and an aspect ratio,
 * and decides whether a crop fits it. ratio is null when a mask is set or nothing is set at all.
 * Otherwise it is the ratio of a non-empty crop, or else the width over height of the image limit,
 * which falls back to the lazily created bounds. All fields, including these cached rectangles, go
 * to the parcel in one fixed order that the parcel constructor reads back.
 */
package app.model

import android.graphics.Rect
import android.os.Parcel
import android.os.Parcelable
import app.videoclip.ImageSize
import frame.FrameAsset
import geometry.RectPool
import java.math.BigDecimal
import java.math.MathContext
import ly.img.android.pesdk.backend.decoder.ImageSource

/**
 * An [Asset] type used for frames.
 */
open class Frame : Asset {
    private val rotated: Boolean
    private val frameSource: ImageSource?
    private val thumbnailSource: ImageSource?
    private val cropAsset: CropAsset?
    private var imageLimit: Rect? = null
    private val index: Int
    private var mask: FrameAsset?
    val aspectRatio: Float
    private val fixedSize: Boolean
    private var bounds: Rect?

    private constructor(id: String, mask: FrameAsset?, aspectRatio: Float, fixedSize: Boolean, index: Int) : super(id) {
        this.frameSource = null
        this.thumbnailSource = null
        this.cropAsset = null
        this.mask = mask
        this.fixedSize = fixedSize
        this.aspectRatio = aspectRatio
        this.rotated = false
        this.bounds = null

        this.index = index
    }

    /**
     * Frames made here get Integer.MIN_VALUE as index, so they all share one hash code, and equals
     * tells them apart only by sources, aspect ratio and mask.
     */
    @JvmOverloads
    constructor(id: String, mask: FrameAsset?, aspectRatio: Float, fixedSize: Boolean = false) : this(id, mask, aspectRatio, fixedSize, Integer.MIN_VALUE)

    /**
     * Reads in the exact order writeToParcel writes; rotated comes as a byte but fixedSize as an
     * int.
     */
    protected constructor(parcel: Parcel) : super(parcel) {
        rotated = parcel.readByte().toInt() != 0
        frameSource = parcel.readParcelable(ImageSource::class.java.classLoader)
        thumbnailSource = parcel.readParcelable(ImageSource::class.java.classLoader)
        cropAsset = parcel.readParcelable(CropAsset::class.java.classLoader)
        imageLimit = parcel.readParcelable(Rect::class.java.classLoader)
        index = parcel.readInt()
        mask = parcel.readParcelable(FrameAsset::class.java.classLoader)
        aspectRatio = parcel.readFloat()
        fixedSize = parcel.readInt() != 0
        bounds = parcel.readParcelable(Rect::class.java.classLoader)
    }

    open val isUnbounded: Boolean
        get() = cropAsset == null || cropAsset.isEmpty

    open val isEmpty: Boolean
        get() = frameSource == null && mask == null

    /**
     * Only exact Frame instances can be equal, and assetId is not compared, unlike in Asset.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        if (other == null || Frame::class.java != other.javaClass)
            return false
        val frame = other as Frame
        return index == frame.index
                && (this.frameSource != null && this.frameSource == frame.frameSource
                || this.frameSource == null && frame.frameSource == null)
                && (this.thumbnailSource != null && this.thumbnailSource == frame.thumbnailSource
                || this.thumbnailSource == null && frame.thumbnailSource == null)
                && aspectRatio == frame.aspectRatio
                && this.mask == frame.mask
    }

    override fun hashCode(): Int {
        return index
    }

    /**
     * Example: no mask, a frame source, an empty crop and a 1920x1080 image limit give 1920/1080 =
     * 1.777778.
     */
    open val ratio: BigDecimal?
        get() {
            if (hasContent()) {
                return null
            }

            return if (cropAsset != null && !cropAsset.isEmpty) {
                cropAsset.ratio
            } else computeRatio()
        }

    /**
     * DECIMAL32 keeps seven significant digits; a zero height makes divide throw
     * ArithmeticException.
     */
    open fun computeRatio(): BigDecimal {
        val ratioRectangle = getImageLimit()
        return BigDecimal(ratioRectangle!!.width())
                .divide(BigDecimal(ratioRectangle.height()), MathContext.DECIMAL32)
    }

    /**
     * False only when a frame source exists without a mask.
     */
    open fun hasContent(): Boolean {
        return mask != null || isEmpty
    }

    fun getMask(): FrameAsset? {
        return mask
    }

    /**
     * The Rect comes from RectPool and is cached, so every caller gets this same instance.
     */
    open fun getBounds(): Rect {
        if (bounds == null) {
            val size = frameSource?.size ?: ImageSize.EMPTY
            bounds = RectPool.obtain(0, 0, size.width, size.height)
        }

        return bounds!!
    }

    fun getThumbnailSource(): ImageSource? {
        return thumbnailSource
    }

    fun getFrameSource(): ImageSource? {
        return frameSource
    }

    fun getIndex(): Int {
        return index
    }

    /**
     * Caches the very Rect returned by getBounds, so a change to one shows in the other.
     */
    open fun getImageLimit(): Rect? {
        if (imageLimit == null) {
            imageLimit = getBounds()
        }
        return imageLimit
    }

    /**
     * Identical crop references, including both null, match at once. When ratio is null the crop
     * is compared with itself, so a frame with content matches any non-null crop. Example: crop
     * 1.777 against frame 1.7778 differ by 0.0008, below TOLERANCE, so they match.
     */
    open fun matchesRatio(other: CropAsset?): Boolean {
        if (cropAsset === other) {
            return true
        }
        if (other != null) {
            val otherRatio = other.ratio
            val frameRatio = ratio

            return otherRatio.subtract(if (frameRatio == null) other.ratio else frameRatio).abs() < BigDecimal(TOLERANCE)
        }
        return false
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeByte((if (rotated) 1 else 0).toByte())
        dest.writeParcelable(frameSource, flags)
        dest.writeParcelable(thumbnailSource, flags)
        dest.writeParcelable(cropAsset, flags)
        dest.writeParcelable(imageLimit, flags)
        dest.writeInt(index)
        dest.writeParcelable(mask, flags)
        dest.writeFloat(aspectRatio)
        dest.writeInt(if (fixedSize) 1 else 0)
        dest.writeParcelable(bounds, flags)
    }

    open fun isFixedSize(): Boolean {
        return fixedSize
    }

    open fun isRotated(): Boolean {
        return rotated
    }

    override fun getAssetClass(): Class<out Asset> {
        return Frame::class.java
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object FrameCompanion {

        @JvmField
        val CREATOR: Parcelable.Creator<Frame> = object : Parcelable.Creator<Frame> {

            override fun createFromParcel(parcel: Parcel): Frame {
                return Frame(parcel)
            }

            override fun newArray(size: Int): Array<Frame?> {
                return arrayOfNulls(size)
            }

        }
        /**
         * Mutable and read on each matchesRatio call, so changing it affects every frame.
         */
        @JvmField
        var TOLERANCE = 0.001

        /**
         * Has no mask and no sources, so isEmpty and hasContent are true and ratio is null.
         */
        @JvmField
        val NONE = Frame("imgly_frame_none", null, 1f, false)

    }

}
