/*
 * Blends an overlay picture over the rendered image in one GL pass. doOperation takes the source
 * texture for the request. When OverlaySettings names an overlay, overlayFor draws the matching
 * area of that overlay, stretched over the full image size, into a bitmap at the request's size.
 * GlProgramOverlay then mixes that bitmap with the source into frameBufferTexture, using the
 * settings' blend mode and intensity. With no overlay option, an empty image or no overlay bitmap,
 * the source texture is returned as it is.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import app.model.OverlayOption
import javax.microedition.khronos.opengles.GL10
import ly.img.android.opengl.programs.GlProgramOverlay
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlImageTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.OverlaySettings
import render.RenderRequest
import render.RequestBuilder
import kotlin.math.max

/**
 * Lays the overlay of OverlaySettings over the image, stretched to cover it, with the settings' blend
 * mode and intensity; with no overlay the image passes through.
 */
class RoxOverlayOperation : RoxGlOperation() {

    override val estimatedMemoryConsumptionFactor = 1.5f

    private val overlayProgram by SetupInit { GlProgramOverlay() }
    private val overlayTexture by SetupInit { GlImageTexture.LINEAR() }
    private val frameBufferTexture by SetupInit { GlFrameBufferTexture().apply { setParameters(GL10.GL_LINEAR) } }

    private val overlaySettings by lazy { stateHandler[OverlaySettings::class] }
    private val loadState by lazy { stateHandler[LoadState::class] }

    override fun doOperation(requested: RenderRequest): GlTexture? {
        // The obtained builder is handed back with recycle() as soon as the source texture has
        // been requested.
        val source = RequestBuilder.obtain(requested).run { requestSourceAsTexture(this).also { recycle() } }
        val option = overlaySettings.overlayOption
        if (option == OverlayOption.NONE) return source
        val overlay = overlayFor(option, requested) ?: return source
        // The overlay bitmap is built and uploaded again on each call, because it depends on the
        // request's area and size.
        overlayTexture.setBitmap(overlay)

        frameBufferTexture.inputTexture = source
        try {
            frameBufferTexture.begin(true, 0)
            overlayProgram.use()
            overlayProgram.setTexture(source)
            overlayProgram.setOverlay(overlayTexture)
            overlayProgram.setBlendMode(overlaySettings.blendMode)
            overlayProgram.setIntensity(overlaySettings.blendIntensity)
            overlayProgram.draw()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            frameBufferTexture.end()
        }
        return frameBufferTexture
    }

    /** The part of the overlay, stretched over the whole image, that lies in the requested area, at the request's size. */
    private fun overlayFor(option: OverlayOption, requested: RenderRequest): Bitmap? {
        val image = loadState.imageSize
        if (image.isEmpty) return null
        val area = requested.sourceRect
        val source = option.overlaySource.getBitmap(image.width, image.height, false) ?: return null
        // Each side is at least 1 pixel, since Bitmap.createBitmap rejects a zero width or height.
        val width = max(1, requested.width)
        val height = max(1, requested.height)
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also {
            Canvas(it).apply {
                // Example: an area of 1000x1000 at (200,100) with a 500x500 request gives a scale
                // of 0.5 and a shift of (-200,-100), so image point (200,100) lands at the
                // bitmap's origin and (1200,1100) lands at its far corner.
                scale(width / area.width(), height / area.height())
                translate(-area.left, -area.top)
                drawBitmap(source, null, RectF(0f, 0f, image.width.toFloat(), image.height.toFloat()), Paint(Paint.FILTER_BITMAP_FLAG))
            }
        }
    }
}
