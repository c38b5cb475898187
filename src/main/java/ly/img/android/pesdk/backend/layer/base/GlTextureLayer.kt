package ly.img.android.pesdk.backend.layer.base

import android.opengl.GLES20

import ly.img.android.opengl.programs.GlProgram
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.opengl.canvas.GlOperation
import ly.img.android.opengl.canvas.GlRectConstants
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import render.RenderRequest

abstract class GlTextureLayer(stateHandler: StateHandler) : GlLayerBase(stateHandler) {

    private var renderTarget: GlRectConstants? = null
    private var program: GlProgram? = null
    private var textureHolder: GlOperation? = null

    private var aborted = false
    private var needsSetup = true

    private var valid = true

    override fun initialize(): Boolean {
        renderTarget = GlRectConstants(GlRectConstants.FULL_RECT, true)
        program = GlProgram()
        return true
    }

    /**
     * Draws this layer.
     *
     * @return false if the layer could not be initialized yet or the drawing was aborted
     */
    fun render(requested: RenderRequest, texture: GlTexture?): Boolean {
        // Cleared on every call; the return value is whatever it holds once onDraw is done.
        aborted = false
        if (needsSetup) {
            needsSetup = false
            valid = true
            // Rebind or release of the GL context sets needsSetup again, so the next render reruns
            // every setup initializer.
            textureHolder = object : GlOperation() {
                override fun onRebound() {
                    super.onRebound()
                    needsSetup = true
                    valid = true
                }

                override fun onRelease() {
                    needsSetup = true
                    valid = true
                }
            }

            for (initPair in setupInits) {
                initPair.initialize()
            }
        }

        // Here valid means initialization is still pending; once initialize returns true it
        // becomes false and drawing proceeds.
        if (valid)
            valid = !initialize()

        if (!valid) {
            // With canvas mode flag 16 the input texture is drawn first
            if (showState.hasCanvasMode(16) && texture != null) {
                val renderTarget = this@GlTextureLayer.renderTarget!!
                renderTarget.begin(program!!)
                program!!.setTexture(texture)
                // Draws the full rectangle as a four-vertex triangle strip.
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
                renderTarget.end()
            }

            onDraw(requested, texture)
            return !aborted
        }

        // The layer is not yet initialized, so nothing was drawn.
        return false
    }

    protected abstract fun onDraw(requested: RenderRequest, texture: GlTexture?)

    abstract override fun isDrawable(): Boolean
}
