/*
 * Gives GL layers a throttled update path, their own copy of the canvas transformation and
 * deferred initializers. scheduleUpdate starts at most one update until updateTask has run on the
 * main thread, and it folds any calls made in the meantime into one follow-up. Each SetupInit adds
 * itself to setupInits when it is created, and it holds a value only after a render path calls
 * initialize on it.
 */
package ly.img.android.pesdk.backend.layer.base

import android.content.res.Resources
import android.graphics.Rect

import kotlin.reflect.KProperty

import geometry.TransformMatrix
import ly.img.android.AppContext
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.LayerCanvas as Event
import ly.img.android.pesdk.utils.ThreadUtils

/**
 * Base for layers that draw with GL. It schedules updates of the show state and runs the
 * [SetupInit] initializers of the layer.
 */
abstract class GlLayerBase(stateHandler: StateHandler) : LayerBase(stateHandler) {

    private var stateSnapshot: TransformMatrix = showState.getCanvasTransformation()

    abstract fun initialize(): Boolean

    override fun onEvent(event: Event) {}

    /** The image's pixels, as the layer's bounds last took them. */
    private val imageRect = Rect()

    /**
     * The fetched matrix is passed to stateSnapshot.set and then recycled, so stateSnapshot stays
     * a separate object. Bounds change only when the image rect differs, and setBounds gets its
     * own Rect rather than imageRect itself.
     */
    open fun onShowStateChanged(showState: EditorShowState) {
        val transformation = showState.getCanvasTransformation()
        stateSnapshot.set(transformation)
        transformation.recycle()
        if (imageRect != showState.getImageRect()) {
            imageRect.set(showState.getImageRect())
            setBounds(Rect(imageRect))
        }
    }

    /**
     * Both flags are written by scheduleUpdate and by updateTask, which runs on the main thread.
     */
    @Volatile
    private var readyForUpdate = true
    @Volatile
    private var pendingUpdate = false

    private val updateTask = object : ThreadUtils.ThreadUtilsRunnable() {
        override fun run() {
            readyForUpdate = true
            if (pendingUpdate) {
                pendingUpdate = false
                scheduleUpdate()
            }
        }
    }

    /**
     * Example: three calls before updateTask runs give one immediate update. The second and third
     * calls only set pendingUpdate, and updateTask then triggers one more update.
     */
    open fun scheduleUpdate() {
        if (readyForUpdate) {
            readyForUpdate = false
            if (isVisible())
                refreshShowState()
            showState.markPreviewDirty()
            ThreadUtils.runOnMainThread(updateTask)
        } else {
            pendingUpdate = true
        }
    }

    protected fun setStateSnapshot(stateSnapshot: TransformMatrix) {
        this.stateSnapshot = stateSnapshot
    }

    protected fun getStateSnapshot(): TransformMatrix {
        return stateSnapshot
    }

    /**
     * Returns the app resources
     *
     * @return the Resources instance
     */
    fun getAppResources(): Resources {
        return AppContext.getAppResources()
    }

    private val noView: Boolean by lazy { showState.getView() == null }

    protected fun hasNoView(): Boolean {
        return noView
    }

    /**
     * Marks a [SetupInit] whose initializer has not run yet
     */
    object Unset

    inner class SetupInit<T : Any>(private val initializer: () -> T) {

        /**
         * Holds Unset until initialize runs, so getValue must not be used before then.
         */
        private var value: Any? = Unset

        init {
            setupInits.add(this)
        }

        @Suppress("UNCHECKED_CAST")
        fun getValue(): T {
            return value as T
        }

        operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
            return getValue()
        }

        fun initialize() {
            value = initializer()
        }

        override fun toString(): String {
            return getValue().toString()
        }
    }

    /**
     * Set up while GlLayerBase is constructed, so SetupInit delegates declared as subclass
     * properties, which are initialized later, can add themselves to it.
     */
    protected val setupInits = mutableListOf<SetupInit<*>>()

    override fun onEventConsumed(event: Event): Boolean {
        return false
    }

}
