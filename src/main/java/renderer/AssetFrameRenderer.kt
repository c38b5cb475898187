package renderer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import frame.FrameAsset
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Draws a [FrameAsset] around a region: its corner image in each corner and its edge image along each
 * side between them, the top ones as they are and each further side and corner clockwise a quarter
 * turn more. The band is as wide as the paint's stroke width; with none, the asset's relative width of
 * the region's shorter side.
 */
class AssetFrameRenderer(private val asset: FrameAsset) {

    fun draw(canvas: Canvas, drawRegion: Rect, chunkRect: RectF, drawAlpha: Float, paint: Paint) {
        val band = if (paint.strokeWidth > 0f) paint.strokeWidth else asset.relativeWidth * min(drawRegion.width(), drawRegion.height())
        val size = max(1, band.roundToInt())
        val corner = asset.corner.getBitmap(size, size, false) ?: return
        val edge = asset.edge.getBitmap(size, size, false) ?: return
        val alpha = paint.alpha
        paint.alpha = (alpha * drawAlpha).roundToInt()

        val left = drawRegion.left.toFloat()
        val top = drawRegion.top.toFloat()
        val right = drawRegion.right.toFloat()
        val bottom = drawRegion.bottom.toFloat()
        // Top, right, bottom and left: each side with the corner at its start (clockwise).
        drawTurned(canvas, corner, RectF(left, top, left + band, top + band), 0f, paint)
        drawTurned(canvas, edge, RectF(left + band, top, right - band, top + band), 0f, paint)
        drawTurned(canvas, corner, RectF(right - band, top, right, top + band), 90f, paint)
        drawTurned(canvas, edge, RectF(right - band, top + band, right, bottom - band), 90f, paint)
        drawTurned(canvas, corner, RectF(right - band, bottom - band, right, bottom), 180f, paint)
        drawTurned(canvas, edge, RectF(left + band, bottom - band, right - band, bottom), 180f, paint)
        drawTurned(canvas, corner, RectF(left, bottom - band, left + band, bottom), 270f, paint)
        drawTurned(canvas, edge, RectF(left, top + band, left + band, bottom - band), 270f, paint)
        paint.alpha = alpha
    }

    /** Draws [bitmap] turned by [degrees] so that it fills [target]. */
    private fun drawTurned(canvas: Canvas, bitmap: Bitmap, target: RectF, degrees: Float, paint: Paint) {
        val upright = degrees % 180f == 0f
        val halfWidth = (if (upright) target.width() else target.height()) / 2f
        val halfHeight = (if (upright) target.height() else target.width()) / 2f
        canvas.save()
        canvas.rotate(degrees, target.centerX(), target.centerY())
        canvas.drawBitmap(bitmap, null, RectF(target.centerX() - halfWidth, target.centerY() - halfHeight, target.centerX() + halfWidth, target.centerY() + halfHeight), paint)
        canvas.restore()
    }
}
