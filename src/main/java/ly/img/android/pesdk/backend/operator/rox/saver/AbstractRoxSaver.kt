/*
 * Runs an export in time-sliced chunks on the calling thread and returns a preview texture after
 * each slice. On the first call to doAChunkOfWork, every SetupInit block runs in registration
 * order, then onGlContextCreated, then startExport. After that, processChunk is called with an
 * iteration counter until the subclass reports DONE, and then finishingExport runs. Subclasses
 * pull source tiles through requestTile and publish previews with updatePreviewTexture. Each
 * preview is handed out once and then cleared.
 */
package ly.img.android.pesdk.backend.operator.rox.saver

import android.os.SystemClock
import geometry.FloatRect
import geometry.TransformSource
import ly.img.android.opengl.egl.GlThread
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.model.state.manager.StateHandlerOwner
import ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation
import render.RequestBuilder
import kotlin.reflect.KProperty

/**
 * The recorder that renders the final render to a stream/file
 */
internal abstract class AbstractRoxSaver(private var saveOperation: RoxSaveOperation) : StateHandlerOwner {

    /**
     * The loop in doAChunkOfWork reads these values: INIT_PHASE retries the same iteration on the
     * next call, PROCESSING moves iterationStep forward, and DONE sets the finished flag.
     */
    protected enum class ChunkResult {
        /**
         * indicates that a chunk of work has been done that was related to the initialisation
         * or that it needs to wait for initialisation to finish
         */
        INIT_PHASE,
        /**
         * processing a chunk of work
         */
        PROCESSING,
        /**
         * noting to do any more all work has been done
         */
        DONE,
    }

    override var stateHandler: StateHandler = saveOperation.stateHandler

    /**
     * Backed by a volatile field, so a value written on the GL thread is visible to other threads
     * that poll it.
     */
    val isFinished: Boolean
        get() = _isFinished

    /**
     * if the current isFinished state is true, we skipped them all chunks or reach the end of them
     */
    @Volatile
    private var _isFinished = false

    var isStarted = false
        private set

    private var glContextInitialized: Boolean = false
    private var previewTexture: GlTexture? = null

    /**
     * Passed to processChunk, and advances only on a PROCESSING result, so a chunk that returns
     * INIT_PHASE sees the same value again.
     */
    private var iterationStep: Int = 0

    /**
     * Overwritten on the first doAChunkOfWork call with the GlThread's own flag, or with false
     * when the caller is not a GlThread.
     */
    var lowPriority = false

    abstract fun startChunkBench()
    abstract fun startExport()
    protected abstract fun processChunk(iteration: Int): ChunkResult
    abstract fun interruptChunkBench()
    abstract fun finishingExport()


    /**
     * Called when a GL context is available, after the setup blocks have run.
     */
    open fun onGlContextCreated() {}

    /**
     * Filled by the init block of each SetupInit, so delegated properties register in the order
     * the subclass declares them, and they run in that order.
     */
    private val setupBlocks = mutableListOf<SetupInit<*>>()

    /**
     * Holds the result of a setup block that runs when the export starts.
     *
     * @property rerunOnGlContext  If true this setup will run again when the GL context is initialized again
     */
    protected inner class SetupInit<T : Any> constructor(
        val rerunOnGlContext: Boolean,
        private val initializer: () -> T
    ) {
        init {
            setupBlocks.add(this)
        }

        // Holds the Uninitialized marker until runInitializer stores the real value, so the value
        // must only be read after doAChunkOfWork has run the setup blocks.
        private var cachedValue: Any? = Uninitialized

        fun requireValue(): T = @Suppress("UNCHECKED_CAST") (cachedValue as T)
        operator fun getValue(thisRef: Any?, property: KProperty<*>): T = requireValue()
        internal fun runInitializer() {
            cachedValue = initializer.invoke()
        }

        override fun toString(): String {
            return requireValue().toString()
        }
    }

    object Uninitialized

    /**
     * Does a chunk of work and return the PreviewTexture of the current state
     */
    fun doAChunkOfWork(): GlTexture? {
        // The setup blocks run before startExport so that startExport and processChunk can read
        // SetupInit-backed properties.
        if (!isStarted) {
            val glThread = Thread.currentThread() as? GlThread
            lowPriority = glThread?.lowPriority ?: false

            iterationStep = 0
            isStarted = true
            glContextInitialized = true

            setupBlocks.forEach {
                it.runInitializer()
            }
            onGlContextCreated()
            startExport()
        } else if (!glContextInitialized) {
            glContextInitialized = true
            setupBlocks.forEach {
                if (it.rerunOnGlContext) it.runInitializer()
            }
            onGlContextCreated()
        }
        startChunkBench()
        val startTime = SystemClock.uptimeMillis()

        // Process chunks for at most 100 milliseconds
        val maxRuntime = startTime + 100

        // At normal priority this runs exactly one processChunk per call. At low priority it
        // repeats until finished or until the 100 ms budget passes; for example, with a startTime
        // of 1000 it stops at the first check after 1100.
        do {
            when (processChunk(iterationStep)) {
                ChunkResult.INIT_PHASE -> _isFinished = false
                ChunkResult.DONE -> _isFinished = true
                ChunkResult.PROCESSING -> iterationStep++
            }
        } while (
            !_isFinished &&
            // only low priority work keeps going until maxRuntime is reached
            lowPriority &&
            maxRuntime >= SystemClock.uptimeMillis()
        )

        interruptChunkBench()

        if (isFinished) {
            finishingExport()
        }

        // Returns the preview set during this call and clears it, so a texture is returned at most
        // once and later calls give null until a new one is set.
        return previewTexture.also { previewTexture = null }
    }

    /**
     * Builds a request for the given area and scale with smoothing off, using pooled objects; the
     * pooled transform source is recycled once the request has been made. A null result is treated
     * by PngRoxSaver as the source not being ready yet.
     */
    fun requestTile(area: FloatRect, scale: Float = 1f): GlTexture? {
        val transformSource = TransformSource.pool.obtain()
        val target = saveOperation.requestSourceAsTextureIfDone(RequestBuilder.pool.obtain(transformSource).also {
            it.setRegion(area)
            it.setAsync(false)
            it.setPreview(false)
            it.setScale(scale)
        })
        transformSource.recycle()
        return target
    }

    fun updatePreviewTexture(previewTexture: GlTexture) {
        this.previewTexture = previewTexture
    }

    companion object {
        private const val TARGET_PREVIEW_FPS = 10
    }

}
