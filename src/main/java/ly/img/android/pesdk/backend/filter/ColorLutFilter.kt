/*
 * Describes a color lookup-table filter whose table is an image split into a grid of columns by
 * rows tiles, loaded through an ImageSource. The texture size is either given and checked to be a
 * power of two, or left at -1 and read later from the image. Off the main thread getTextureSize
 * reads it from the image size, and lutBitmap reads it from the decoded bitmap. Both paths log a
 * warning when the grid does not fit the texture. Filters compare and hash by columns, rows and
 * image source, and go through a Parcel in a fixed field order.
 */
package ly.img.android.pesdk.backend.filter

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable
import android.util.Log

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.utils.ThreadUtils

@Suppress("unused")
open class ColorLutFilter : ImageFilter, ImageFilter.ConfigurableFilter {


    /**
     * Returned unchanged by getDefaultValue; nothing in this class assigns currentValue after its
     * start at 0, so getCurrentValue stays 0.
     */
    private val defaultValue = 1F
    private var currentValue = 0F

    override fun getDefaultValue() = defaultValue
    override fun getCurrentValue() = currentValue


    /**
     * Returns the color lut bitmap
     *
     * @return the color lut bitmap as Bitmap
     */
    val lutBitmap: Bitmap
        get() {
            // Throws if the source yields no bitmap. When getTextureSize still reports -1, which
            // it does for an unknown size on the main thread, the bitmap's width becomes the
            // texture size.
            val bitmap = lutImageSource.bitmap!!

            if (getTextureSize() == -1)
                textureSize = bitmap.width

            // Example: textureSize 512 with 8 columns and 8 rows gives 64 tiles and a limit of 128
            // per side, so nothing is logged; these checks only log and never stop the bitmap from
            // being returned.
            if (rows * columns > 256 || columns > getTextureSize() / 4 || rows > getTextureSize() / 4)
                Log.i("Lut", "Warning: ColorLut configuration seems to be wrong")

            if (getTextureSize() != bitmap.width || getTextureSize() != bitmap.height)
                Log.e("Lut", "Error: ColorLut bitmap image size do not match \"textureSize\" configuration. The result will be wrong or in bad quality!")

            return bitmap
        }

    /**
     * The number of columns of the lut
     */
    val columns: Int

    /**
     * The number of rows of the lut
     */
    val rows: Int

    /**
     * The size of the lut texture, -1 while it is not known
     */
    private var textureSize: Int

    /**
     * Returns the texture size; reads it from the lut image unless called on the main thread
     *
     * @return the texture size
     */
    fun getTextureSize(): Int {
        // -1 marks an unknown size; on the main thread it is returned as is instead of reading the
        // image size.
        if (textureSize == -1) {
            if (ThreadUtils.isMainThread()) {
                return textureSize
            }
            textureSize = lutImageSource.size.width
        }
        return textureSize
    }

    /**
     * The source of the lut image
     */
    private val lutImageSource: ImageSource

    constructor(identifier: String?,
                lutImageSource: ImageSource,
                columnsIn: Int,
                rowsIn: Int,
                textureSizeIn: Int) : super(identifier!!) {
        this.lutImageSource = lutImageSource
        columns = columnsIn
        rows = rowsIn
        textureSize = textureSizeIn

        // Power-of-two test: 512 and 511 gives 0 and passes, while 500 and 499 gives 496 and
        // throws. A value of -1 throws here, so only the four-argument constructor leaves the size
        // unknown.
        if (textureSize and textureSize - 1 != 0)
            throw RuntimeException("TextureSize must be pow of 2!: 64, 128, 256, 512, 1024, 2048, 4096")

        if (columnsIn * rowsIn > 256 || columnsIn > textureSize / 4 || rowsIn > textureSize / 4)
            Log.i("Lut", "Warning: ColorLut configuration seems to be wrong")

    }

    constructor(identifier: String?, lutImageSource: ImageSource, columns: Int, rows: Int) : super(identifier!!) {
        this.lutImageSource = lutImageSource
        this.columns = columns
        this.rows = rows
        textureSize = -1
    }

    /**
     * textureSize and the identifier take no part in equality, which matches the fields hashCode
     * combines below.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other == null || javaClass != other.javaClass) return false

        other as ColorLutFilter

        if (columns != other.columns) return false
        if (rows != other.rows) return false

        return lutImageSource == other.lutImageSource
    }

    override fun hashCode(): Int {
        var result = columns
        result = 31 * result + rows
        result = 31 * result + lutImageSource.hashCode()
        return result
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)

        parcel.writeInt(columns)
        parcel.writeInt(rows)
        // Goes through getTextureSize, so the written size may come from the image; on the main
        // thread an unknown size is written as -1. The parcel constructor reads the fields back in
        // this same order.
        parcel.writeInt(getTextureSize())
        parcel.writeParcelable(lutImageSource, flags)
    }

    protected constructor(parcel: Parcel) : super(parcel) {
        columns = parcel.readInt()
        rows = parcel.readInt()
        textureSize = parcel.readInt()
        lutImageSource = parcel.readParcelable(ImageSource::class.java.classLoader)!!
    }

    override fun getAssetClass() = ImageFilter::class.java

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ColorLutFilter> = object : Parcelable.Creator<ColorLutFilter> {
            override fun createFromParcel(source: Parcel) = ColorLutFilter(source)

            override fun newArray(size: Int) = arrayOfNulls<ColorLutFilter>(size)
        }
    }


}
