/*
 * Keeps a layer's attachment, visibility, display and interaction flags, and reaches the editor
 * state through its StateHandler. attachToUI and detachFromUI act only when the attached flag
 * changes, calling the hooks and registering the layer with the StateHandler in mirrored order.
 * Most callbacks are empty defaults.
 */
package ly.img.android.pesdk.backend.layer.base

import android.graphics.Canvas

import androidx.annotation.Keep

import ly.img.android.AppContext
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.model.state.manager.StateHandlerOwner
import ly.img.android.pesdk.backend.views.LayerView
import ly.img.android.pesdk.utils.LayerCanvas

abstract class LayerBase @Keep constructor(
        override var stateHandler: StateHandler
) : LayerView, Layer, StateHandlerOwner {
    /**
     * Fetched from the StateHandler on first use and kept afterwards.
     */
    private val showStateLazy: EditorShowState by lazy {
        stateHandler.getSettings(EditorShowState::class.java)
    }

    /**
     * Set only through setVisible; it is separate from displayed, which follows onShown and
     * onHidden.
     */
    private var visible: Boolean = false
    protected var attached = false
    protected var displayed = false

    /**
     * Read once, when the layer is created.
     */
    protected var density: Float = AppContext.getAppResources().displayMetrics.density

    protected val showState: EditorShowState
        get() = showStateLazy

    fun refreshShowState() {
        showState.invalidateUiOverlay()
    }

    /**
     * onAttachedToUI runs before the layer is added. If the layer is already attached, nothing
     * happens and false is returned.
     */
    override fun attachToUI(): Boolean {
        if (!attached) {
            attached = true
            onAttachedToUI(stateHandler)
            stateHandler.addLayer(this)
            return true
        }
        return false
    }

    /**
     * Mirrors attachToUI: the layer is removed before onDetachedFromUI runs.
     */
    override fun detachFromUI(): Boolean {
        if (attached) {
            attached = false
            stateHandler.removeLayer(this)
            onDetachedFromUI(stateHandler)
            return true
        }
        return false
    }

    override fun isVisible() = visible

    open fun setVisible(visible: Boolean) {
        this.visible = visible
    }

    override fun draw(canvas: Canvas) {}

    /** The overlay is drawn while the layer is visible. */
    override fun isDrawable() = isVisible()

    private var interactive = false

    /** Interactive layers are edited on the canvas and are not rendered while it shows them (canvas mode 32). */
    override fun isInteractive() = interactive

    fun setInteractive(interactive: Boolean) {
        this.interactive = interactive
    }

    /**
     * Identity check against the layer held by the selected entry; false when nothing is selected.
     */
    override fun isSelected() = stateHandler[LayerListSettings::class.java].selectedLayer?.layerOrNull === this

    override fun onMotionEvent(event: LayerCanvas) {}

    override fun onStart() {}

    override fun onStop() {}

    /** The size of the view's canvas. */
    override fun setSize(width: Int, height: Int) = onSizeChanged(width, height)

    override fun onShown() {
        displayed = true
    }

    override fun onHidden() {
        displayed = false
    }

    override fun onSizeChanged(width: Int, height: Int) {

    }

    @Keep
    protected open fun onDetachedFromUI(stateHandler: StateHandler) {

    }

    @Keep
    protected open fun onAttachedToUI(stateHandler: StateHandler) {

    }
}
