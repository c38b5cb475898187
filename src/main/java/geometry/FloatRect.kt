package geometry

import android.graphics.Rect
import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable

/**
 * A pooled [RectF]: obtain one, and recycle it when done.
 */
class FloatRect private constructor() : RectF(), Recyclable, Recycle {
    override var parent: Recyclable? = null

    val width: Float
        get() = width()

    val height: Float
        get() = height()

    fun getLeft(): Float = left

    fun getTop(): Float = top

    fun getRight(): Float = right

    fun getBottom(): Float = bottom

    /**
     * Multiplies all four edges by [factor], as for relative insets applied to a width.
     */
    fun scaleSize(factor: Float): FloatRect {
        set(left * factor, top * factor, right * factor, bottom * factor)
        return this
    }

    override fun recycle() = pool.recycle(this)

    override fun reset() = setEmpty()

    companion object {
        private val pool = ObjectPool(1000) { FloatRect() }

        @JvmField
        val CREATOR = object : Parcelable.Creator<FloatRect> {
            override fun createFromParcel(source: Parcel) = obtain().apply { readFromParcel(source) }

            override fun newArray(size: Int) = arrayOfNulls<FloatRect>(size)
        }

        @JvmStatic
        fun obtain(): FloatRect = pool.obtain()

        @JvmStatic
        fun obtain(left: Float, top: Float, right: Float, bottom: Float): FloatRect =
            obtain().apply { set(left, top, right, bottom) }

        @JvmStatic
        fun obtain(left: Int, top: Int, right: Int, bottom: Int): FloatRect =
            obtain(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat())

        @JvmStatic
        fun obtain(rect: RectF): FloatRect = obtain().apply { set(rect) }

        @JvmStatic
        fun obtain(rect: Rect): FloatRect = obtain().apply { set(rect) }

        /**
         * A rect that is recycled with [source].
         */
        @JvmStatic
        fun obtain(source: TransformSource): FloatRect = source.add(obtain())
    }
}
