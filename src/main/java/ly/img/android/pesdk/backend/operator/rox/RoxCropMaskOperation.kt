/*
 * Draws the source image through a crop-mask shader into a frame-buffer texture when a crop
 * applies to the request. The crop rectangle is taken for the request's transformation. From it
 * come a center and an inner radius, which the program receives together with the requested
 * area, the request's transformation and the frame-buffer size. When no crop applies, or the crop has
 * changed, the source texture is returned unchanged. The area's rectangle comes from a pool and is
 * recycled after drawing.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.opengl.GLES20
import geometry.FloatRect
import ly.img.android.opengl.programs.GlProgramCropMask
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import render.RenderRequest
import render.RequestBuilder
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlTexture
import kotlin.math.min

internal class RoxCropMaskOperation : RoxGlOperation() {

    private val estimatedMemoryFactor = 1f

    private val cropMaskProgram: GlProgramCropMask by SetupInit { GlProgramCropMask() }

    private val transformSettings: TransformSettings by lazy {
        stateHandler.getSettings(TransformSettings::class.java)
    }

    private val showState: EditorShowState by lazy {
        stateHandler.getSettings(EditorShowState::class.java)
    }


    private val frameBufferTexture: GlFrameBufferTexture by SetupInit {
        GlFrameBufferTexture().apply {
            // The filter call receives a second argument beside GL_LINEAR, unlike the other
            // operations.
            setParameters(GLES20.GL_LINEAR, 10242)
        }
    }

    override fun doOperation(requested: RenderRequest): GlTexture? {
        val request = RequestBuilder.obtain(requested)
        val sourceTexture = requestSourceAsTexture(request)
        request.recycle()

        var cropRect: FloatRect
        val cropAsset = transformSettings.cropAssetCopy
        // The mask is only drawn when a crop applies to this request.
        if (
            cropAsset.isCropped &&
            (cropAsset.isBounded || requested.isFullSize()) &&
            !transformSettings.cropChanged
        ) {
            // The crop rectangle is expressed in the coordinate space of this request's
            // transformation, which maps the turned image (the layers' requests map the image's own pixels).
            cropRect = transformSettings.obtainCropRect().also { requested.transformation.mapRect(it) }
            // A pooled rectangle with a copy of the requested area, which the frame buffer shows;
            // it is obtained only on this branch and recycled there after drawing.
            val imageRect = FloatRect.obtain(requested.sourceRect)

            val cropCenterX = cropRect.centerX()
            val cropCenterY = cropRect.centerY()
            // Half the shorter crop side, minus half a pixel; a 400×300 crop gives 150 − 0.5 =
            // 149.5.
            val cropInnerRadius = (min(cropRect.width(), cropRect.height()) / 2) - 0.5f

            with(frameBufferTexture) {
                inputTexture = sourceTexture
                try {
                    begin(true, 0)

                    cropMaskProgram.sourceTexture = sourceTexture.textureId

                    with(frameBufferTexture) {
                        try {
                            begin(true, 0)

                            with(cropMaskProgram) {
                                use()
                                // The program is set up with the request's source id and the image
                                // rectangle, measured against the frame buffer's current width and
                                // height.
                                setup(
                                        requested.sourceId,
                                        imageRect,
                                        frameBufferTexture.width,
                                        frameBufferTexture.height
                                )
                                setTransform(requested.transformation)
                                setSize(frameBufferTexture.width, frameBufferTexture.height)
                                setRadius(cropInnerRadius)
                                // Fixed full opacity for the mask.
                                setAlpha(1f)
                                setCenter(cropCenterX, cropCenterY)
                                setTexture(sourceTexture)
                                draw()
                            }
                        } catch (e: Exception) {
                            // Errors are printed and each end() runs in its own finally, so both
                            // begin calls are paired even when drawing throws.
                            e.printStackTrace()
                        } finally {
                            end()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    end()
                }
            }

            imageRect.recycle()
            cropRect.recycle()
        } else {
            // No crop applies, so the source passes through without touching the frame buffer.
            return sourceTexture
        }

        return frameBufferTexture
    }

    override fun flagAsDirty() {
        super.flagAsDirty()
    }

    override val estimatedMemoryConsumptionFactor: Float
        get() = estimatedMemoryFactor

}
