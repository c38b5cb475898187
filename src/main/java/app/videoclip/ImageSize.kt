/*
 * Holds an image's stored dimensions, rotation and bitmap config, and derives the displayed width
 * and height by swapping the stored pair on a quarter-turn rotation. Equality and hashing use only
 * the displayed size and config, so a rotated size and an unrotated one of the same visible shape
 * compare equal. Instances round-trip through a Parcel in a fixed field order shared by
 * writeToParcel and the parcel constructor.
 */
package app.videoclip

import android.graphics.Bitmap.Config
import android.os.Parcel
import android.os.Parcelable

class ImageSize : Parcelable {
    @JvmField
    val realWidth: Int
    @JvmField
    var realHeight: Int
    private val rotation: Int
    @JvmField
    val width: Int
    @JvmField
    val height: Int
    @JvmField
    val config: Config

    @JvmOverloads
    constructor(realWidth: Int, realHeight: Int, config: Config = Config.ARGB_8888, rotation: Int = 0) {
        this.realWidth = realWidth
        this.realHeight = realHeight
        this.rotation = rotation
        // The pair swaps only when rotation % 180 is exactly 90; for example, 1920x1080 at
        // rotation 90 gives width 1080 and height 1920, while -90 % 180 is -90 in Kotlin, so it
        // does not swap.
        if (rotation % 180 == 90) {
            width = realHeight
            height = realWidth
        } else {
            width = realWidth
            height = realHeight
        }
        this.config = config
    }

    constructor(realWidth: Int, realHeight: Int, rotation: Int = 0) : this(
        realWidth,
        realHeight,
        Config.ARGB_8888,
        rotation
    )

    @JvmOverloads
    constructor(size: IntArray, config: Config = Config.ARGB_8888, rotation: Int = 0) : this(
        size[0],
        size[1],
        config,
        rotation
    )

    constructor(size: IntArray, rotation: Int) : this(size, Config.ARGB_8888, rotation)

    /**
     * Reads fields in the same order that writeToParcel writes them, so changing either order
     * alone corrupts restored sizes.
     */
    protected constructor(parcel: Parcel) {
        realWidth = parcel.readInt()
        realHeight = parcel.readInt()
        width = parcel.readInt()
        height = parcel.readInt()
        rotation = parcel.readInt()
        config = parcel.readSerializable() as Config
    }

    /**
     * Returns 1 for empty sizes, which avoids dividing by zero; for example, width 1080 and height
     * 1920 give 0.5625.
     */
    val aspectRatio: Float
        get() = if (isEmpty) 1f else width.toFloat() / height
    val isEmpty: Boolean
        get() = width <= 0 || height <= 0

    val isSet: Boolean
        get() = !isEmpty

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other == null || javaClass != other.javaClass) {
            return false
        }
        val imageSize = other as ImageSize
        if (width != imageSize.width) {
            return false
        }
        return if (height != imageSize.height) {
            false
        } else config == imageSize.config
    }

    /**
     * Combines the same three fields that equals compares, so sizes that are equal also hash the
     * same.
     */
    override fun hashCode(): Int {
        var result = width
        result = 31 * result + height
        return 31 * result + config.hashCode()
    }

    override fun toString(): String {
        return "ImageSize(width=$width, height=$height, realWidth=$realWidth, realHeight=$realHeight, rotation=$rotation, config=$config)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(realWidth)
        dest.writeInt(realHeight)
        dest.writeInt(width)
        dest.writeInt(height)
        dest.writeInt(rotation)
        dest.writeSerializable(config)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val EMPTY = ImageSize(0, 0, 0)
        @JvmField
        val CREATOR: Parcelable.Creator<ImageSize> = object : Parcelable.Creator<ImageSize> {
            override fun createFromParcel(source: Parcel): ImageSize {
                return ImageSize(source)
            }

            override fun newArray(size: Int): Array<ImageSize?> {
                return arrayOfNulls(size)
            }
        }
    }
}
