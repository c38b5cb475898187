package geometry

import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import ly.img.android.pesdk.backend.model.constant.RectAnchor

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

    fun setLeft(left: Float) {
        this.left = left
    }

    fun setTop(top: Float) {
        this.top = top
    }

    fun setRight(right: Float) {
        this.right = right
    }

    fun setBottom(bottom: Float) {
        this.bottom = bottom
    }

    /**
     * Multiplies all four edges by [factor], as for relative insets applied to a width.
     */
    fun scaleSize(factor: Float): FloatRect {
        set(left * factor, top * factor, right * factor, bottom * factor)
        return this
    }

    /** Moves the rect so that its centre is at [x], [y]. */
    fun setCenter(x: Float, y: Float): FloatRect {
        offset(x - centerX(), y - centerY())
        return this
    }

    /** Gives the rect [width] x [height], about [pivot] (x, y), or about its centre when that is null. */
    fun scale(width: Float, height: Float, pivot: FloatArray?): FloatRect {
        val x = pivot?.get(0) ?: centerX()
        val y = pivot?.get(1) ?: centerY()
        val partX = if (width() != 0f) (x - left) / width() else 0.5f
        val partY = if (height() != 0f) (y - top) / height() else 0.5f
        set(x - partX * width, y - partY * height, x + (1 - partX) * width, y + (1 - partY) * height)
        return this
    }

    /** Multiplies the left and right edges by [scaleX] and the top and bottom by [scaleY]. */
    fun scale(scaleX: Float, scaleY: Float): FloatRect {
        set(left * scaleX, top * scaleY, right * scaleX, bottom * scaleY)
        return this
    }

    /** Writes the corners into [points] as x, y: top left, bottom left, top right, bottom right. */
    fun toPoints(points: FloatArray): FloatArray {
        points[0] = left; points[1] = top; points[2] = left; points[3] = bottom
        points[4] = right; points[5] = top; points[6] = right; points[7] = bottom
        return points
    }

    /** Maps the rect by [matrix] (to the bounds of the mapped corners). */
    fun transformBy(matrix: Matrix): FloatRect {
        matrix.mapRect(this)
        return this
    }

    /** Widens the rect to whole numbers. */
    fun roundOut(): FloatRect {
        set(floor(left), floor(top), ceil(right), ceil(bottom))
        return this
    }

    /** How far the right edge lies right of the origin (of a text's bounds: right of its start). */
    val rightInset: Float
        get() = right

    /** How far the bottom edge lies below the origin (of a text's bounds: below its baseline). */
    val bottomInset: Float
        get() = bottom

    override fun recycle() = pool.recycle(this)

    override fun reset() {
        setEmpty()
        minAspect = 0f
        maxAspect = Float.POSITIVE_INFINITY
        minSize = 0f
    }

    /** Moves the rect so that its [anchor] point is at [x], [y]; with no anchor, its centre. */
    fun setAnchor(anchor: RectAnchor?, x: Float, y: Float): FloatRect =
        if (anchor == null) setCenter(x, y) else apply { offset(x - anchor.getX(this), y - anchor.getY(this)) }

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

        @JvmStatic
        fun obtain(source: TransformSource, rect: RectF): FloatRect = obtain(source).apply { set(rect) }

        /** A rect that is not pooled, for a field that keeps it. */
        @JvmStatic
        fun permanent(left: Float, top: Float, right: Float, bottom: Float) = FloatRect().apply { set(left, top, right, bottom) }

        /** A rect at 0, 0 of [width] x [height]'s aspect that fits [maxWidth] x [maxHeight], never larger. */
        @JvmStatic
        fun of(width: Float, height: Float, maxWidth: Float, maxHeight: Float): FloatRect =
            generateCenteredRect(obtain(), width.toDouble(), height.toDouble(), maxWidth, maxHeight, false).apply { offsetTo(0f, 0f) }

        /**
         * Writes into [result] a rect of [width] x [height]'s aspect that fits [contextWidth] x
         * [contextHeight], centred in it; it is larger than [width] x [height] only when [upscale]
         * is set.
         */
        @JvmStatic
        fun generateCenteredRect(result: FloatRect, width: Double, height: Double, contextWidth: Float, contextHeight: Float, upscale: Boolean): FloatRect {
            var scale = min(contextWidth / width, contextHeight / height)
            if (!upscale) scale = min(scale, 1.0)
            val rectWidth = (width * scale).toFloat()
            val rectHeight = (height * scale).toFloat()
            result.set(0f, 0f, rectWidth, rectHeight)
            result.offset((contextWidth - rectWidth) / 2, (contextHeight - rectHeight) / 2)
            return result
        }

        /** An empty rect from the pool. */
        @JvmStatic
        fun obtainEmpty(): FloatRect = obtain()

        @JvmStatic
        fun obtainXYWH(x: Number, y: Number, width: Number, height: Number): FloatRect =
            obtain(x.toFloat(), y.toFloat(), x.toFloat() + width.toFloat(), y.toFloat() + height.toFloat())

        @JvmStatic
        fun obtainLTRB(left: Number, top: Number, right: Number, bottom: Number): FloatRect =
            obtain(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat())
    }

    private var minAspect = 0f
    private var maxAspect = Float.POSITIVE_INFINITY
    private var minSize = 0f

    /** The least width over height that [setCorner] gives. */
    fun setMinAspect(aspect: Float) {
        minAspect = aspect
    }

    /** The greatest width over height that [setCorner] gives. */
    fun setMaxAspect(aspect: Float) {
        maxAspect = aspect
    }

    /** The least width and height that [setCorner] gives. */
    fun setMinSize(size: Float) {
        minSize = size
    }

    /**
     * Moves [corner] to [x], [y], while the opposite corner stays: a width over height outside the
     * aspect limits is met by shortening the longer side, and a side under the minimum size grows
     * both.
     */
    fun setCorner(corner: RectAnchor, x: Float, y: Float) {
        val opposite = corner.getOpposite().getPoint(this)
        var width = abs(x - opposite[0])
        var height = abs(y - opposite[1])
        if (width < height * minAspect) height = width / minAspect
        if (width > height * maxAspect) width = height * maxAspect
        val grow = if (width > 0f && height > 0f) max(1f, max(minSize / width, minSize / height)) else 1f
        width = max(width * grow, minSize)
        height = max(height * grow, minSize)
        val left = if (corner == RectAnchor.TOP_LEFT || corner == RectAnchor.BOTTOM_LEFT) opposite[0] - width else opposite[0]
        val top = if (corner == RectAnchor.TOP_LEFT || corner == RectAnchor.TOP_RIGHT) opposite[1] - height else opposite[1]
        set(left, top, left + width, top + height)
    }

    fun setCornerPoint(corner: RectAnchor, point: FloatArray) = setCorner(corner, point[0], point[1])
}
