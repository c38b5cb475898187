/*
 * Applies a clarity effect by drawing the source through a clarity shader into a frame-buffer
 * texture. A clarity of exactly zero returns the source texture unchanged. Otherwise the program
 * gets the texel size of the requested output, the clarity amount, and a color matrix that lowers
 * saturation and raises contrast in proportion to clarity.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.graphics.ColorMatrix
import android.opengl.GLES20
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.utils.ColorMatrixUtils
import ly.img.android.opengl.programs.GlProgramClarity
import render.RenderRequest
import render.RequestBuilder
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlTexture

internal class RoxClarityOperation : RoxGlOperation() {

    private val estimatedMemoryFactor = 1f

    private val clarityProgram: GlProgramClarity by SetupInit { GlProgramClarity() }

    private val frameBufferTexture: GlFrameBufferTexture by SetupInit {
        GlFrameBufferTexture().apply {
            setParameters(GLES20.GL_LINEAR)
        }
    }

    private val settings: ColorAdjustmentSettings by lazy {
        stateHandler.getSettings(ColorAdjustmentSettings::class.java)
    }

    /**
     * Scratch matrix, reset at each draw, so only the current clarity value shapes it.
     */
    private val colorMatrix: ColorMatrix = ColorMatrix()

    override fun doOperation(requested: RenderRequest): GlTexture? {
        val request = RequestBuilder.obtain(requested)
        val sourceTexture = requestSourceAsTexture(request)
        request.recycle()

        // The comparison is exact: any nonzero clarity, however small, still runs the shader.
        if (settings.clarity == 0f) return sourceTexture

        with(frameBufferTexture) {
            inputTexture = sourceTexture
            try {
                begin(true, 0)

                // Inside this block `this` is the clarity value as a Float.
                with(settings.clarity) {

                    clarityProgram.use()
                    clarityProgram.setTexture(sourceTexture)
                    // One texel in normalized coordinates; a 1000×500 request gives 0.001 by
                    // 0.002.
                    clarityProgram.setTexelSize(1f / requested.width, 1f / requested.height)
                    clarityProgram.amount = this

                    colorMatrix.reset()
                    // Saturation drops by 0.3 and contrast rises by 0.1 per unit of clarity;
                    // clarity 0.5 gives saturation -0.15 and contrast 0.05.
                    colorMatrix.postConcat(ColorMatrixUtils.saturationMatrix(-30f / 100 * this))
                    colorMatrix.postConcat(ColorMatrixUtils.contrastMatrix(10f / 100 * this))

                    clarityProgram.setColorMatrix(colorMatrix)
                    clarityProgram.draw()
                }
            } catch (e: Exception) {
                // Errors are printed and end() still runs, so the frame buffer is returned whether
                // or not the draw succeeded.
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

}
