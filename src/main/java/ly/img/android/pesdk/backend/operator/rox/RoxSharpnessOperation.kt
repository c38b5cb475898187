/*
 * Sharpens the rendered image. It fetches the source texture for the request and returns it as is
 * when the sharpness setting is zero. Otherwise it draws that texture through the sharpness
 * program into its own frame buffer texture and returns the frame buffer texture.
 */
package ly.img.android.pesdk.backend.operator.rox

import javax.microedition.khronos.opengles.GL10

import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlTexture

import ly.img.android.opengl.programs.GlProgramSharpness

import render.RenderRequest
import render.RequestBuilder

import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings

class RoxSharpnessOperation : RoxGlOperation() {

    override val estimatedMemoryConsumptionFactor = 1f

    private val sharpnessProgram: GlProgramSharpness by SetupInit {
        GlProgramSharpness()
    }

    private val frameBufferTexture: GlFrameBufferTexture by SetupInit {
        GlFrameBufferTexture().apply {
            // Linear filtering is set once, when the frame buffer texture is first set up.
            setParameters(GL10.GL_LINEAR)
        }
    }

    private val colorAdjustmentSettings: ColorAdjustmentSettings by lazy {
        stateHandler.get(ColorAdjustmentSettings::class.java)
    }


    override fun doOperation(requested: RenderRequest): GlTexture? {
        RequestBuilder.obtain(requested).run {
            this@RoxSharpnessOperation.requestSourceAsTexture(this).also { this.recycle() }
        }.run {

            // A zero setting skips the draw and returns the source texture itself.
            if (colorAdjustmentSettings.sharpness == 0f) {
                return this
            }

            val outputTexture = frameBufferTexture

            outputTexture.inputTexture = this
            try {
                outputTexture.begin(true, 0)
                val program = sharpnessProgram

                program.use()
                program.setTexture(this)
                // The texel size is one pixel in texture coordinates: for a request 1000 pixels
                // wide it is 0.001.
                program.setTexelSize(1f / requested.width, 1f / requested.height)
                program.setSharpness(colorAdjustmentSettings.sharpness)
                program.draw()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                outputTexture.end()
            }
            return outputTexture
        }
    }

    override fun flagAsDirty() {
        super.flagAsDirty()
    }
}
