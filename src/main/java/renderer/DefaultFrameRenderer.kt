package renderer

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import app.model.Frame
import kotlin.math.roundToInt

/**
 * Draws a [Frame] that has no [frame.FrameAsset]: its frame image stretched over the region; a frame
 * with none (such as [Frame.NONE]) draws nothing.
 */
class DefaultFrameRenderer(private val frame: Frame) {

    fun draw(canvas: Canvas, drawRegion: Rect, chunkRect: RectF, drawAlpha: Float, paint: Paint) {
        val image = frame.getFrameSource()?.getBitmap(drawRegion.width(), drawRegion.height(), false) ?: return
        val alpha = paint.alpha
        paint.alpha = (alpha * drawAlpha).roundToInt()
        canvas.drawBitmap(image, null, drawRegion, paint)
        paint.alpha = alpha
    }
}
