/*
 * Draws a straight stroked line as a touchable handle whose length is its x scale and whose
 * thickness is its height. layoutLine turns two endpoints into position, length and rotation, and
 * distanceTo treats the stroke as a band where touches inside it hit at zero distance. The draw
 * color is applied again on every onDraw from the color field.
 */
package app.render

import android.graphics.Canvas
import android.graphics.Paint
import app.util.maxFloat
import compat.ColorCompat
import ly.img.android.pesdk.utils.TransformedVector
import ly.img.android.pesdk.utils.PointUtils
import kotlin.math.abs

class LineHandle(
    private val initialColor: Int = ColorCompat.getColor(
        ly.img.android.AppContext.getAppResources(),
        ly.img.android.R.color.imgly_handle_line_color,
        ly.img.android.AppContext.context.theme
    ),
    width: Float = EdgeFrame.lineWidth
) : Handle() {

    private var color: Int = initialColor

    init {
        getScaledOffset()[0] = 0f
        getScaledOffset()[1] = 0f
        // The height equals the stroke width in pixels, so the hit band in distanceTo matches the
        // drawn line.
        setHeightRatio(getDensity() * width)
        getPaint().color = getColor()
        getPaint().style = Paint.Style.STROKE
        getPaint().strokeWidth = width * getDensity()
    }

    override fun onDraw(canvas: Canvas) {
        getPaint().color = getColor()
        canvas.drawLine(0f, 0f, computeScaleX(), 0f, getPaint())
    }

    public override fun setScaleX(scaleX: Float) {
        super.setScaleX(scaleX)
    }

    public override fun computeScaleX(): Float {
        return super.computeScaleX()
    }

    override fun distanceTo(vectorPos: TransformedVector): Float {
        val v = TransformedVector.obtain()
        v.setTransformation(getLocalMatrix())
        v.setDestination(vectorPos.sourceX, vectorPos.sourceY)

        // lines shorter than the touch radius get an extended hit range along their length
        val groundOffset = maxFloat(Handle.touchRadius * getDensity() - computeScaleX(), 0f)
        val minX = -groundOffset
        val maxX = groundOffset + computeScaleX()
        val distance = if (minX <= v.sourceX && v.sourceX <= maxX) {
            // This is zero inside the band from 0 to height, and otherwise the distance past its
            // nearer edge: with height 4, y = 10 gives 6 and y = 1 gives 0.
            maxFloat(abs(getHeight() / 2f - v.sourceY) - getHeight() / 2f, 0f)
        } else Float.MAX_VALUE

        v.recycle()
        return distance
    }

    override fun getBaseColor(): Int {
        return initialColor
    }

    fun getColor(): Int {
        return color
    }

    /**
     * The y shift and sizeFactors[1] follow the same alignment. Length and rotation come from the
     * two endpoints.
     */
    fun layoutLine(left: Float, top: Float, right: Float, bottom: Float, alignment: Alignment) {
        setX(left)
        setY(top + when (alignment) {
            Alignment.TOP -> 0f
            Alignment.CENTER -> getHeight() / 2f
            Alignment.BOTTOM -> getHeight()
        })
        getSizeFactors()[1] = when (alignment) {
            Alignment.TOP -> 0f
            Alignment.CENTER -> 0.5f
            Alignment.BOTTOM -> 1f
        }
        setScaleX(PointUtils.distance(left, top, right, bottom))
        setRotation(180f + PointUtils.angle(left, top, right, bottom))
    }

    enum class Alignment {
        TOP, CENTER, BOTTOM
    }
}
