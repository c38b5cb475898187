package ly.img.android.pesdk.backend.views.abstracts

import android.content.Context
import android.util.AttributeSet
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.model.state.manager.StateHandlerProvider

/**
 * The GL view of an editor, bound to the editor's [StateHandler] (a new one in a layout editor).
 * While it is attached it gets the editor's events. On the GL thread it sets its render chain up
 * as soon as it can ([setupRoxOperator]), and then each frame that is asked for ([invalidateView])
 * sets the GL state up and renders ([initGlState]). A paused editor ([prepare] until [finishView])
 * renders only what must go on in the background ([allowBackgroundRender]).
 */
abstract class StateHandlerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AbstractGlView(context, attrs, defStyleAttr), StateHandlerProvider {

    final override val stateHandler: StateHandler = if (isInEditMode) StateHandler(context) else StateHandler.getInstance(context)

    protected val showState: EditorShowState by lazy { stateHandler[EditorShowState::class.java] }

    @Volatile
    private var isSetUp = false

    @Volatile
    private var paused = false

    /** Whether the view renders while the editor is paused or it has no surface. */
    open val allowBackgroundRender: Boolean
        get() = false

    override val rendersOffscreen: Boolean
        get() = allowBackgroundRender

    /** Sets the render chain up, on the GL thread; false while it cannot be yet. */
    abstract fun setupRoxOperator(): Boolean

    /** Sets the GL state up for a frame and renders it, on the GL thread. */
    abstract fun initGlState()

    final override fun onDrawFrame() {
        if (isSetUp || setupRoxOperator().also { isSetUp = it }) initGlState()
    }

    /** Asks for a frame; while the editor is paused only a [force]d one or a background render. */
    open fun invalidateView(force: Boolean) {
        if (force || !paused || allowBackgroundRender) requestRedrawLater()
    }

    /** Draws the canvas again. */
    fun requestInvalidate() = postInvalidate()

    /** Whether the view can render: attached, or paused while an export may render in the background. */
    fun isAttachedOrReady() = isAttachedToWindow || paused

    /** The editor pauses: no more frames on screen until [finishView]. */
    fun prepare() {
        paused = true
    }

    /** The editor resumed: frames are drawn again. */
    fun finishView() {
        paused = false
        onEditorResume()
    }

    /** The render chain is set up again for the next frame. */
    fun dispose() {
        isSetUp = false
    }

    /** The view is bound to [stateHandler]; it gets its events from now on. */
    open fun onStateHandlerSet(stateHandler: StateHandler) {}

    /** The view is unbound from [stateHandler]; it got its last event. */
    open fun onStateHandlerRelease(stateHandler: StateHandler) {}

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        onStateHandlerSet(stateHandler)
        stateHandler.register(this)
    }

    override fun onDetachedFromWindow() {
        stateHandler.unregister(this)
        onStateHandlerRelease(stateHandler)
        super.onDetachedFromWindow()
        isSetUp = false
    }
}
