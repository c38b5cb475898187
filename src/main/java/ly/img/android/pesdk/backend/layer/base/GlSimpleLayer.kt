package ly.img.android.pesdk.backend.layer.base

import ly.img.android.opengl.canvas.GlOperation
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import render.RenderRequest

abstract class GlSimpleLayer(stateHandler: StateHandler) : GlLayerBase(stateHandler) {
    /**
     * True once initialize has succeeded, since valid marks pending initialization.
     */
    val isInvalid: Boolean
        get() = !valid

    private var textureHolder: GlOperation? = null
    private var redrawRequested = false

    private var needsSetup = true
    private var valid = true

    protected abstract fun onRender(requested: RenderRequest)

    protected open fun onInitialized() {}

    protected fun setValid(valid: Boolean) {
        this.valid = valid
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

        // Reset before rendering, so only requests made during this pass make render return false.
        redrawRequested = false

        if (needsSetup) {
            needsSetup = false
            valid = true
            // Rebinding marks setup as needed again and then calls onPostRebound.
            textureHolder = object : GlOperation() {
                override fun onRebound() {
                    super.onRebound()
                    needsSetup = true
                    valid = true
                    onPostRebound()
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


        if (valid) {
            valid = !initialize()

            // onInitialized runs once for each successful initialize, before the first onRender
            // after it.
            if (!valid)
                onInitialized()
        }
        if (!valid) {
            onRender(requested)
            // False tells the caller a redraw was requested while rendering.
            return !redrawRequested
        }

        return false
    }

    override fun onHidden() {
        super.onHidden()
        // A change in visibility also schedules a show-state update.
        scheduleUpdate()
    }

    override fun onShown() {
        super.onShown()
        scheduleUpdate()
    }

    protected fun finalize() {

    }
}
