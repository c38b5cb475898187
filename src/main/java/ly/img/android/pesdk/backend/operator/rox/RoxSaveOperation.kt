/*
 * Runs an export as a GL render operation. While the save state reports an export, each render
 * pass sets up a saver once, lets it do one chunk of work, shows any texture it returns in the
 * preview, and marks itself dirty until the saver finishes. Outside an export it passes the source
 * through at stage size. Per instance, isStarted, contextLost and saveState.saver carry state
 * between passes, while the companion counters are shared by all instances and decide whether the
 * saver runs at low priority.
 */
package ly.img.android.pesdk.backend.operator.rox

import androidx.annotation.Keep

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

import ly.img.android.opengl.textures.GlTexture

import ly.img.android.opengl.programs.GlProgram

import ly.img.android.opengl.canvas.GlRect

import geometry.FloatRect
import geometry.TransformSource

import render.RenderRequest
import render.RequestBuilder

import ly.img.android.pesdk.backend.model.constant.ExportFormat
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.SaveSettings
import ly.img.android.pesdk.backend.operator.rox.saver.AbstractRoxSaver
import ly.img.android.pesdk.backend.operator.rox.saver.RoxSaverJPEG
import ly.img.android.pesdk.backend.operator.rox.saver.PngRoxSaver
import ly.img.android.pesdk.backend.operator.rox.saver.RoxSaverVideo
import ly.img.android.pesdk.utils.ThreadUtils

@Keep
open class RoxSaveOperation : RoxGlOperation() {

    /**
     * Set by onRelease and cleared on the next doOperation, which tells the current saver that a
     * new GL context exists before any more work is done.
     */
    private var contextLost = false
    /**
     * True from the first export pass until the saver finishes, so the thread lock and saver setup
     * happen once per export and the unlock happens once.
     */
    private var isStarted = false

    private val loadState: LoadState by lazy { stateHandler.get(LoadState::class.java) }
    private val showState: EditorShowState by lazy { stateHandler.get(EditorShowState::class.java) }
    private val saveState: EditorSaveState by lazy { stateHandler.get(EditorSaveState::class.java) }
    private val saveSettings: SaveSettings by lazy { stateHandler.get(SaveSettings::class.java) }
    private val editorSaveState: EditorSaveState by lazy { stateHandler.get(EditorSaveState::class.java) }

    private val screenShape: GlRect by SetupInit { GlRect() }

    private val drawToScreenProgram: GlProgram by SetupInit { GlProgram() }

    override val estimatedMemoryConsumptionFactor: Float = 0f

    /**
     * Builds a saver only when none is set, so a saver already in progress is kept. Video sources
     * get a RoxSaverVideo created by reflection, and PngRoxSaver if that fails. Images get a saver
     * chosen by the resolved export format, and any format other than JPEG or PNG throws.
     */
    private fun initSaver() {
        if (saveState.saver == null) {
            saveState.saver = if (loadState.sourceType == LoadState.SourceType.VIDEO) {

                var saverVideo: AbstractRoxSaver? = null

                try {
                    // Any exception from looking up or calling the constructor is swallowed and
                    // leaves saverVideo null, which selects the PNG fallback.
                    RoxSaverVideo::class.java.getConstructor(RoxSaveOperation::class.java).let {
                        saverVideo = it.newInstance(this)
                    }
                } catch (ignored: Exception) {
                }

                saverVideo ?: PngRoxSaver(this)
            } else {
                when (editorSaveState.resolveExportFormat()) {
                    ExportFormat.IMAGE_JPEG -> RoxSaverJPEG(this)
                    ExportFormat.IMAGE_PNG -> PngRoxSaver(this)
                    else -> throw RuntimeException("Can not save unknown format")
                }
            }
        }
    }

    override fun doOperation(requested: RenderRequest): GlTexture? {
        if (contextLost) {
            contextLost = false
            saveState.saver?.onGlContextCreated()
        }
        if (editorSaveState.isExporting) {
            if (!isStarted) {
                isStarted = true
                // The lock is taken only for on-screen rendering and is paired with the unlock
                // when the saver finishes.
                if (!isHeadlessRendered) {
                    ThreadUtils.lockThread()
                }
                initSaver()
            }
            // Low priority needs all three conditions: for example, editor not resumed, one forced
            // low-priority holder and one background task gives true, and any of them failing
            // gives false. A saver still null after initSaver throws.
            saveState.saver?.let { saver ->
                saver.lowPriority = (
                    // Low priority only if the editor is not resumed and a low priority background encoding is running
                    !showState.isResumed
                            && instancedForceLowPriority.get() > 0
                            && backgroundTaskCount.get() > 0
                )
                // A non-null texture from the chunk is drawn to the preview, so progress stays
                // visible during the export.
                saver.doAChunkOfWork()?.let {
                    showTextureInPreview(it)
                }
                // Check saver
                if (saver.isFinished) {
                    // On finish the export handle is released, completion is reported, the lock is
                    // freed, and the saver is cleared so the next export builds a new one.
                    saveSettings.exportHandle?.release()
                    editorSaveState.onExportDone()

                    if (isStarted) {
                        isStarted = false
                        if (!isHeadlessRendered) {
                            ThreadUtils.unlockThread()
                        }
                    }
                    saveState.saver = null

                } else {
                    // Marking itself dirty schedules another render pass, which moves the export
                    // forward one chunk per pass.
                    this.flagAsDirty()
                }
            } ?: throw RuntimeException("Export Saver lost")

            // During an export this operation produces no texture for later stages.
            return null
        } else {
            // Uses a copy of the request with caching off and the source rect set to the full
            // stage, then recycles the builder once the texture is fetched.
            return RequestBuilder.obtain(requested).apply {
                useCache = false
                sourceRect = FloatRect.obtain(0, 0, showState.stageWidth, showState.stageHeight)
            }.run { requestSourceAsTexture(this).also { this.recycle() } }
        }
    }

    override fun onRebound() {
        super.onRebound()
    }

    override fun onRelease() {
        super.onRelease()
        // Tells the next doOperation to notify the saver of a new GL context.
        contextLost = true
    }

    /**
     * @param texture The texture to put onto the preview screen.
     * @param rect If null, the screen shape is set to the crop rect centered on the stage.
     */
    protected fun showTextureInPreview(texture: GlTexture, rect: FloatRect? = null) {
        // Without a view nothing is drawn, and the rect argument is ignored.
        if (showState.getView() != null) {
            if (rect == null) {
                // Without an explicit rect, the preview shape is built from the crop size centered
                // on the stage size.
                val cropRect = showState.getCropRectInCanvas()
                screenShape.setRect(
                    FloatRect.generateCenteredRect(
                        cropRect,
                        cropRect.width.toDouble(),
                        cropRect.height.toDouble(),
                        showState.stageWidth.toFloat(),
                        showState.stageHeight.toFloat(),
                        true
                    ),
                    showState.stageWidth,
                    showState.stageHeight
                )
                // The crop rect is recycled only after setRect has finished using it.
                cropRect.recycle()
            }
            // The shape binds the program before the texture is set and the draw call is made.
            screenShape.begin(drawToScreenProgram)
            drawToScreenProgram.setTexture(texture)
            screenShape.draw()
            screenShape.end()
        }
    }


    override fun glSetup(): Boolean {
        return true
    }

    /**
     * These counters are process-wide and are read by every instance when it decides low priority.
     */
    @Suppress("UNUSED")
    companion object {
        private val instancedForceLowPriority = AtomicInteger(0)
        private val backgroundTaskCount = AtomicInteger(0)
        private val editorPaused = AtomicBoolean(false)

        /** An export that goes on while the editor is paused runs as a background encoding. */
        @JvmStatic
        fun onEditorPaused() {
            // compareAndSet counts repeated pause calls only once, and resume releases only when a
            // pause was counted, so the two stay balanced.
            if (editorPaused.compareAndSet(false, true)) acquireBackgroundEncoding()
        }

        @JvmStatic
        fun onEditorResumed() {
            if (editorPaused.compareAndSet(true, false)) releaseBackgroundEncoding()
        }

        @JvmStatic
        fun acquireBackgroundEncoding() {
            backgroundTaskCount.incrementAndGet()
        }

        @JvmStatic
        fun acquireLowPriorityBackgroundEncoding() {
            instancedForceLowPriority.incrementAndGet()
        }

        @JvmStatic
        fun backgroundEncodingIsRunning(): Boolean = backgroundTaskCount.get() > 0

        @JvmStatic
        fun releaseBackgroundEncoding() {
            // Acquire and release must be paired, because backgroundEncodingIsRunning is true only
            // while acquires outnumber releases.
            backgroundTaskCount.decrementAndGet()
        }

        @JvmStatic
        fun releaseLowPriorityBackgroundEncoding() {
            instancedForceLowPriority.decrementAndGet()
        }
    }
}
