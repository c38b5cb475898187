package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.content.Context
import android.view.View
import androidx.annotation.LayoutRes
import ly.img.android.Event
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * Base of the editor's tool panels. UiStateMenu makes one for each tool that it opens
 * (ToolPanelOption.createPanel), and the tool container shows the panel of the tool in use: it
 * inflates [getLayoutResource], then calls [onAttached]; [onBeforeDetach] and [onDetached] when
 * the tool is left.
 */
abstract class AbstractToolPanel(val stateHandler: StateHandler) {

    var isAttached = false
        private set

    @LayoutRes
    abstract fun getLayoutResource(): Int

    /** The settings that this tool changes: the licence must allow editing them all. */
    open fun getHistorySettings(): Array<out Class<out Settings<*>>> = emptyArray()

    /** The feature of the licence that this tool belongs to, or null for none. */
    protected open val licenseFeature: Event? get() = null

    fun allowedByLicense() = licenseFeature?.let(stateHandler::isLicensed) != false &&
        getHistorySettings().all { (stateHandler[it] as? ImglySettings)?.isEditingAllowed() ?: true }

    /** A tool that changes settings can be left reverting its changes; the others are accepted. */
    open fun isCancelable() = getHistorySettings().isNotEmpty()

    /** The animations that show the panel's view and take it away. */
    open fun createShowAnimator(panelView: View): Animator = AnimatorSet()

    open fun createExitAnimator(panelView: View): Animator = AnimatorSet()

    /** Tells how far down the screen, in pixels, the panel leaves the image free; -1 for all of it. */
    protected open fun updateStageOverlapping(top: Int) {}

    /**
     * EditorShowState's canvas mode while the tool is open: a tool that edits a layer on the canvas
     * leaves out bits 1 and 2 (one and two pointers zoom and pan), so its gestures reach the layer.
     */
    open val canvasMode get() = EditorShowState.DEFAULT_CANVAS_MODE

    open fun onAttached(context: Context, panelView: View) {
        isAttached = true
        stateHandler[EditorShowState::class].setCanvasMode(canvasMode)
        localSteps.clear()
        saveLocalState()
    }

    /** @return how long, in ms, the panel's view must stay before it is removed */
    open fun onBeforeDetach(panelView: View, animated: Boolean): Int {
        isAttached = false
        stateHandler[EditorShowState::class].setCanvasMode(EditorShowState.DEFAULT_CANVAS_MODE)
        return 0
    }

    open fun onDetached() {}

    /** The tool's own history: the values of [getHistorySettings] after each change, the current step last. */
    private val localSteps = ArrayList<List<ImglySettings.ListItem>>()
    private var localStep = -1

    /** Keeps the values after a change as a step of the tool's own history; the undone steps end. */
    fun saveLocalState() {
        while (localSteps.size > localStep + 1) localSteps.removeAt(localSteps.lastIndex)
        localSteps += getHistorySettings().mapNotNull { stateHandler[it] as? ImglySettings }.map { ImglySettings.ListItem(it) }
        localStep = localSteps.lastIndex
    }

    /** Keeps the values at the end of a change. */
    fun saveEndState() = saveLocalState()

    fun undoLocalState() = goToLocalStep(localStep - 1)

    fun redoLocalState() = goToLocalStep(localStep + 1)

    private fun goToLocalStep(step: Int) {
        localSteps.getOrNull(step)?.let { values ->
            localStep = step
            values.forEach { it.restore() }
            refresh()
        }
    }

    /** Shows the values of the settings again, after they changed under the panel. */
    open fun refresh() {}
}
