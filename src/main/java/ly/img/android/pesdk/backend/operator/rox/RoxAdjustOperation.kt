/*
 * Applies color adjustments to the source image by drawing it through an adjust shader into a
 * frame-buffer texture. doOperation fetches the source texture and returns it unchanged when the
 * settings report no changes. Otherwise it sends blacks, whites, temperature, gamma, shadows and
 * highlights to the program, along with one color matrix that buildColorMatrix combines from
 * exposure, saturation, contrast and brightness. It then draws and returns the frame buffer.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.graphics.ColorMatrix
import android.opengl.GLES20
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.utils.ColorMatrixUtils
import ly.img.android.opengl.programs.GlProgramAdjust
import render.RenderRequest
import render.RequestBuilder
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlTexture

internal class RoxAdjustOperation : RoxGlOperation() {

    private val estimatedMemoryFactor = 1f

    private val adjustProgram: GlProgramAdjust by SetupInit { GlProgramAdjust() }

    private val frameBufferTexture: GlFrameBufferTexture by SetupInit {
        GlFrameBufferTexture().apply {
            setParameters(GLES20.GL_LINEAR)
        }
    }

    private val settings: ColorAdjustmentSettings by lazy {
        stateHandler.getSettings(ColorAdjustmentSettings::class.java)
    }

    /**
     * Scratch matrix shared by every frame; buildColorMatrix resets it before use, so no values
     * carry over from the previous call.
     */
    private val colorMatrix: ColorMatrix = ColorMatrix()

    override fun doOperation(requested: RenderRequest): GlTexture? {
        val request = RequestBuilder.obtain(requested)
        val sourceTexture = requestSourceAsTexture(request)
        // The obtained request is recycled as soon as the source texture is fetched; the rest of
        // the method reads only settings, the frame buffer and the source texture.
        request.recycle()

        // With no adjustments there is nothing to draw, so the source texture itself is the
        // result.
        if (!settings.hasChanges()) return sourceTexture

        with(frameBufferTexture) {
            inputTexture = sourceTexture
            // Drawing errors are printed, not rethrown, and end() in finally always pairs the
            // begin; the frame buffer is returned even after a failed draw.
            try {
                begin(true, 0)

                adjustProgram.use()
                adjustProgram.setTexture(sourceTexture)
                adjustProgram.setBlacks(settings.blacks)
                adjustProgram.setWhites(settings.whites)
                adjustProgram.setTemperature(settings.temperature)
                adjustProgram.setGamma(settings.gamma)
                adjustProgram.setShadows(settings.shadow)
                adjustProgram.setHighlights(settings.highlight)
                adjustProgram.setColorMatrix(buildColorMatrix(settings, colorMatrix))
                adjustProgram.draw()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                end()
            }
        }

        return frameBufferTexture
    }

    override fun flagAsDirty() {
        super.flagAsDirty()
    }

    override val estimatedMemoryConsumptionFactor: Float get() {
        return estimatedMemoryFactor
    }

    /**
     * Resets the matrix and then post-concatenates exposure, saturation, contrast and brightness,
     * so each step acts on the output of the one before it and brightness applies last. The same
     * instance passed in is returned.
     */
    fun buildColorMatrix(settings: ColorAdjustmentSettings, colorMatrix: ColorMatrix): ColorMatrix {
        colorMatrix.reset()
        val exposure = settings.exposure
        val contrast = settings.contrast
        val saturation = settings.saturation
        val brightness = settings.brightness

        colorMatrix.postConcat(ColorMatrixUtils.exposureMatrix(exposure))
        colorMatrix.postConcat(ColorMatrixUtils.saturationMatrix(saturation))
        colorMatrix.postConcat(ColorMatrixUtils.contrastMatrix(contrast))
        colorMatrix.postConcat(ColorMatrixUtils.brightnessMatrix(brightness))

        return colorMatrix
    }
}
