package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.manager.SettingsCallback
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.views.abstracts.AbstractWidgetView
import ly.img.android.pesdk.ui.activity.UiActivityHelper
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.AbstractToolPanel

/**
 * The place of the editor's tool panels: it shows the panel of the tool in use (UiStateMenu's
 * active panel) and takes it away when the tool is left; a panel that another tool covers stays
 * as it was, hidden under it.
 */
class ToolContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbstractWidgetView(context, attrs, defStyleAttr) {

    private val menuState = stateHandler[UiStateMenu::class]
    /** The attached panels of the open tools, with their views. */
    private val shownViews = LinkedHashMap<AbstractToolPanel, View>()

    private val toolStackListener = SettingsCallback {
        if (it == "UiStateMenu.TOOL_STACK_CHANGED") showActivePanel()
    }

    override fun onAttachStateHandler(stateHandler: StateHandler) {
        menuState.addCallback(toolStackListener)
        showActivePanel()
    }

    override fun onDetachStateHandler(stateHandler: StateHandler) {
        menuState.removeCallback(toolStackListener)
    }

    private fun showActivePanel() {
        // A panel is detached only when its tool leaves the stack.
        for (old in shownViews.keys.filter { !menuState.isOpen(it) }) {
            val oldView = shownViews.remove(old)!!
            postDelayed({
                removeView(oldView)
                old.onDetached()
            }, old.onBeforeDetach(oldView, true).toLong())
        }
        val panel = menuState.activePanel
        if (panel != null && panel !in shownViews) {
            val view = UiActivityHelper.getLayoutInflater(context, 0).inflate(panel.getLayoutResource(), this, false)
            shownViews[panel] = view
            addView(view)
            panel.onAttached(context, view)
        } else if (panel != null) {
            // The panel is in use again, uncovered: its canvas mode returns.
            stateHandler[EditorShowState::class].setCanvasMode(panel.canvasMode)
        }
        // A covered panel is hidden under the one in use.
        shownViews.forEach { (shown, view) -> view.visibility = if (shown === panel) VISIBLE else INVISIBLE }
    }
}
