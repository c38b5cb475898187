/*
 * Draws one L-shaped stroked bracket for a frame corner and reports touch distance from its corner
 * point. The same path serves all four corners: it is built once in init, and getRotation turns it
 * by a fixed quarter-turn per corner. Size comes only from the shared companion values times
 * density, so the setters that would change it throw.
 */
package app.render

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import compat.ColorCompat
import ly.img.android.pesdk.utils.TransformedVector
import ly.img.android.pesdk.utils.PointUtils

class CornerHandle(private val corner: Corner) : Handle() {

    enum class Corner {
        TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT
    }

    companion object {
        @JvmField
        var cornerWidth = 14f
        @JvmField
        var cornerHeight = 14f
        /**
         * Shared by every corner handle and read once per instance in init, so changing it later
         * does not recolor existing handles.
         */
        @JvmField
        var color = ColorCompat.getColor(
            ly.img.android.AppContext.getAppResources(),
            ly.img.android.R.color.imgly_handle_corner_color,
            ly.img.android.AppContext.context.theme
        )
    }

    private val path = Path()

    init {
        setEnabled(true)
        with(getPaint()) {
            color = CornerHandle.color
            style = Paint.Style.STROKE
            strokeWidth = EdgeFrame.lineWidth * getDensity()
        }
        // The path runs from (0, height) up to the origin and right to (width, 0), so the bend
        // sits at the local origin; it is fixed here, so later changes to cornerWidth or
        // cornerHeight do not reshape existing handles.
        path.moveTo(0f, getHeight())
        path.lineTo(0f, 0f)
        path.lineTo(computeScaleX(), 0f)
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawPath(path, getPaint())
    }

    override fun setHeightRatio(height: Float) {
        throw RuntimeException("Set height is not supported, change EdgeUIElement.EDGE_HEIGHT_IN_DP instead.")
    }

    override fun setScaleX(scaleX: Float) {
        throw RuntimeException("Set width is not supported, change EdgeUIElement.EDGE_WIDTH_IN_DP instead.")
    }

    override fun getHeight(): Float {
        return cornerHeight * getDensity()
    }

    override fun computeScaleX(): Float {
        return cornerWidth * getDensity()
    }

    override fun distanceTo(vectorPos: TransformedVector): Float {
        val v = TransformedVector.obtain()
        v.setTransformation(getLocalMatrix())
        v.setDestination(vectorPos.sourceX, vectorPos.sourceY)

        val distance = PointUtils.distance(0f, 0f, v.sourceX, v.sourceY)
        v.recycle()

        return distance
    }

    override fun getBaseColor(): Int {
        return getPaint().color
    }

    override fun getRotation(): Float {
        val rot = super.getRotation()
        val append = when(corner) {
            Corner.TOP_LEFT -> 0
            Corner.TOP_RIGHT -> 90
            Corner.BOTTOM_RIGHT -> 180
            Corner.BOTTOM_LEFT -> 270
        }
        return rot + append
    }
}
