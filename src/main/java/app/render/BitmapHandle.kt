/*
 * Draws a resource drawable as a touchable handle. The bitmap is loaded once at construction, its
 * pixel size becomes the handle's scale, and the anchor picks which point of the bitmap sits at
 * the handle position. Hit testing measures from the local origin.
 */
package app.render

import android.graphics.Canvas
import android.graphics.Color
import geometry.FloatRect
import ly.img.android.pesdk.utils.TransformedVector
import ly.img.android.pesdk.utils.drawableToBitmap
import ly.img.android.pesdk.utils.PointUtils

class BitmapHandle(private val anchor: Anchor, resId: Int) : Handle() {

    private val bitmap = ly.img.android.AppContext.getAppResources().drawableToBitmap(resId)

    companion object {
        @JvmField
        var defaultColor = Color.WHITE
    }

    enum class Anchor {
        CENTER, BOTTOM
    }

    init {
        // CENTER puts the bitmap's middle on the handle position; BOTTOM puts the middle of its
        // lower edge there.
        when (anchor) {
            Anchor.CENTER -> {
                getSizeFactors()[0] = 0.5f
                getSizeFactors()[1] = 0.5f
            }
            Anchor.BOTTOM -> {
                getSizeFactors()[0] = 0.5f
                getSizeFactors()[1] = 1f
            }
        }

        setScaleX(bitmap.width.toFloat())
        setHeightRatio(bitmap.height.toFloat())
        setEnabled(true)
    }

    override fun onDraw(canvas: Canvas) {
        val frame = FloatRect.obtain(0, 0, bitmap.width, bitmap.height)
        canvas.drawBitmap(bitmap, null, frame, getPaint())
        frame.recycle()
    }

    /**
     * Maps the touch point into this handle's frame through its local matrix, then measures its
     * distance from the local origin.
     */
    override fun distanceTo(vectorPos: TransformedVector): Float {
        val v = TransformedVector.obtain()
        v.setTransformation(getLocalMatrix())
        v.setDestination(vectorPos.sourceX, vectorPos.sourceY)

        val distance = PointUtils.distance(0f, 0f, v.sourceX, v.sourceY)
        v.recycle()

        return distance
    }

    override fun getBaseColor(): Int {
        return defaultColor
    }
}
