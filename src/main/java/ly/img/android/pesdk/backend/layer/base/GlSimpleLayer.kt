/*
 * Drives a GL layer through setup, initialization and rendering on each render call. The first
 * call, and the first after the GL context is rebound or released, runs every SetupInit
 * initializer. initialize is then retried on each call until it returns true, after which
 * onInitialized runs once and onRender draws. A requestRedraw made during onRender makes that call
 * return false.
 */
package ly.img.android.pesdk.backend.layer.base

import ly.img.android.opengl.canvas.GlOperation
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import render.RenderRequest

abstract class GlSimpleLayer(stateHandler: StateHandler) : GlLayerBase(stateHandler) {
    /**
     * True once initialize has succeeded.
     */
    val isInvalid: Boolean
        get() = !initPending

    private var contextListener: GlOperation? = null
    private var redrawRequested = false

    private var needsSetup = true
    private var initPending = true

    protected abstract fun onRender(requested: RenderRequest)

    protected open fun onInitialized() {}

    /**
     * Passing true makes the next render call initialize again; passing false lets it go straight
     * to onRender.
     */
    protected fun setValid(valid: Boolean) {
        this.initPending = valid
    }

    /**
     * Called after the GL context was rebound.
     */
    open fun onPostRebound() {
    }

    fun requestRedraw() {
        redrawRequested = true
    }

    /**
     * Renders this layer.
     *
     * @return false if the layer is not initialized yet or a redraw was requested while rendering
     */
    fun render(requested: RenderRequest): Boolean {

        redrawRequested = false

        if (needsSetup) {
            needsSetup = false
            initPending = true
            contextListener = object : GlOperation() {
                // A rebound context also triggers onPostRebound, after the setup flags are reset.
                override fun onRebound() {
                    super.onRebound()
                    needsSetup = true
                    initPending = true
                    onPostRebound()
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


        if (initPending) {
            initPending = !initialize()

            if (!initPending)
                onInitialized()
        }
        if (!initPending) {
            onRender(requested)
            return !redrawRequested
        }

        return false
    }

    /**
     * Both visibility changes go through scheduleUpdate, which marks the preview dirty.
     */
    override fun onHidden() {
        super.onHidden()
        scheduleUpdate()
    }

    override fun onShown() {
        super.onShown()
        scheduleUpdate()
    }

    protected fun finalize() {

    }
}
