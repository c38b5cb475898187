package ly.img.android.pesdk.backend.frame

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF

import renderer.AssetFrameRenderer
import renderer.DefaultFrameRenderer

import app.model.Frame

/**
 * Draws a [Frame] onto a canvas: with the [AssetFrameRenderer] if the frame has an asset,
 * with the [DefaultFrameRenderer] otherwise.
 */
object FrameRenderer {

    /**
     * Draws the current [Frame] into the [canvas], which is translated by the top left corner of [chunkRect].
     * If no [paint] is passed, a paint without anti-aliasing and with bitmap filtering is created.
     *
     * @param frameConfig the current frame configuration
     * @param canvas where the frame should be drawn
     * @param drawRegion the region of the canvas to draw in
     * @param chunkRect the region of the canvas chunk that is drawn
     * @param drawAlpha the alpha value that is passed on to the renderer
     * @param paint the paint to draw with, if null this function creates one
     */
    @JvmStatic
    fun draw(frameConfig: Frame, canvas: Canvas, drawRegion: Rect, chunkRect: RectF, drawAlpha: Float, paint: Paint? = null) {
        // A paint is created on every call when none is passed.
        val drawPaint = paint ?: Paint().apply {
            isAntiAlias = false
            isFilterBitmap = true
        }
        // Restored in finally so the translation never leaks to later drawing, even if a renderer
        // throws.
        canvas.save()
        try {

            // Maps region coordinates into the chunk: with a chunk at (100, 50), the point (100,
            // 50) lands at (0, 0).
            canvas.translate(-chunkRect.left, -chunkRect.top)

            val assetMask = frameConfig.getMask()

            when {
                assetMask != null -> AssetFrameRenderer(assetMask).draw(canvas, drawRegion, chunkRect, drawAlpha, drawPaint)
                else -> DefaultFrameRenderer(frameConfig).draw(canvas, drawRegion, chunkRect, drawAlpha, drawPaint)
            }
        } finally {
            canvas.restore()
        }
    }
}
