/*
 * Draws the hour and the minute from TimeTextSticker, each centred on its own copy of a leaf
 * bitmap. The two leaves sit in the top-left and top-right corners. The parent's am/pm marker is
 * drawn below them. No box is drawn.
 */
package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import ly.img.android.AppContext
import ly.img.android.pesdk.utils.drawableToBitmap
import app.videoclip.ImageSize
import geometry.FloatRect
import res.R
import textdrawable.TextDrawable
import textdrawable.TextDrawable.FontFamily
import kotlin.math.roundToInt

open class TimeLeafSticker constructor(context: Context, amPmColor: Int, color: Int,
                                       fontFamily: FontFamily = TextDrawable.FontFamily.OpenSans) : TimeTextSticker(context, amPmColor, color, fontFamily) {

    companion object {
        const val boxLeafWidth = 478
        const val boxLeafHeight = 478
    }

    /**
     * Computed once, on first use, at the parent's 330 text size.
     */
    protected val hourBounds by lazy {
        drawableFont.getTextBounds(hourText, textSize)
    }

    protected val minuteBounds by lazy {
        drawableFont.getTextBounds(minuteText, textSize)
    }

    override val cornerRadius = 30f

    override fun draw(canvas: Canvas) {
        val resources = context?.resources ?: AppContext.getAppResources()
        // The bitmap is fetched again on every draw.
        val leaf = resources.drawableToBitmap(R.drawable.timeLeaf)
        val leafPaint = Paint().apply {
            isFilterBitmap = true
        }
        val leafRect = FloatRect.obtain(0, 0, boxLeafWidth, boxLeafHeight)

        canvas.drawBitmap(leaf, null, leafRect, leafPaint)
        // Subtracting the text bounds' centre from the leaf centre centres the glyphs in the leaf,
        // whatever their baseline offset.
        canvas.drawText(hourText, leafRect.centerX() - hourBounds.centerX(), leafRect.centerY() - hourBounds.centerY(), textPaint)

        // This moves the rectangle to the right edge. With width 1024 its left edge becomes 1024 -
        // 478 = 546.
        leafRect.offsetTo(size.width - leafRect.width(), 0f)

        canvas.drawBitmap(leaf, null, leafRect, leafPaint)
        canvas.drawText(minuteText, leafRect.centerX() - minuteBounds.centerX(), leafRect.centerY() - minuteBounds.centerY(), textPaint)

        leafRect.recycle()

        drawMarker(canvas)
    }

    /**
     * The height is the leaf height plus room for the marker. With a 120 inset that gives 478 +
     * 120 = 598.
     */
    override fun calculateSize() = ImageSize(1024, (boxLeafHeight + getBottomInset()).roundToInt())

    // Intentionally draws nothing.
    override fun drawBox(canvas: Canvas) = Unit
}
