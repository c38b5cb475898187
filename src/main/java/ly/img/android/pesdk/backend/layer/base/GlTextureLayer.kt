/*
 * Renders a GL layer that can receive an input texture. Setup works as in GlSimpleLayer: SetupInit
 * initializers run on the first call and after the GL context is rebound or released, then
 * initialize is retried until it returns true. Once the layer is initialized, the input texture
 * may be drawn onto a full-rect target before onDraw runs.
 */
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
    private var contextListener: GlOperation? = null

    private var aborted = false
    private var needsSetup = true

    private var initPending = true

    /**
     * Builds the full-rect target and the program used to draw the input texture. An override must
     * still create both, because render dereferences them with !! when it draws the texture.
     */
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
        // Reset on each call; render returns its negation after onDraw.
        aborted = false
        if (needsSetup) {
            needsSetup = false
            initPending = true
            contextListener = object : GlOperation() {
                override fun onRebound() {
                    super.onRebound()
                    needsSetup = true
                    initPending = true
                }

                override fun onRelease() {
                    needsSetup = true
                    initPending = true
                }
            }

            for (setupInit in setupInits) {
                setupInit.initialize()
            }
        }

        // Once initialize returns true, initPending becomes false and drawing proceeds.
        if (initPending)
            initPending = !initialize()

        if (!initPending) {
            // With canvas mode flag 16 the input texture is drawn first
            if (showState.hasCanvasMode(16) && texture != null) {
                val renderTarget = this@GlTextureLayer.renderTarget!!
                renderTarget.begin(program!!)
                program!!.setTexture(texture)
                // Four vertices drawn as a triangle strip cover the target rectangle with the
                // texture.
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
                renderTarget.end()
            }

            onDraw(requested, texture)
            return !aborted
        }

        // Reached while initialize keeps returning false; onDraw is skipped.
        return false
    }

    protected abstract fun onDraw(requested: RenderRequest, texture: GlTexture?)

    abstract override fun isDrawable(): Boolean
}
