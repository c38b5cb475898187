/*
 * Renders brush strokes from a shared Painting as an OpenGL layer over the image, drawing its
 * chunks incrementally across frames. Painting callbacks and touch input only set needsRedraw or
 * schedule updates, and onRender does all the GL work. onRender first clears the accumulated frame
 * buffer when a full redraw is needed. It then renders chunks into a scratch buffer under a
 * per-frame budget and composites each finished chunk into the frame buffer. initialize creates
 * every GL object the render path uses and needs non-empty bounds from setBounds, so it must
 * succeed before onRender runs.
 */
package editor.layer

import android.graphics.Rect
import android.opengl.GLES20
import android.widget.Toast
import brush.painting.Chunk
import brush.painting.Painting
import brush.render.BrushPathRenderer
import geometry.FloatRect
import geometry.RectPool
import geometry.TransformMatrix
import ly.img.android.opengl.programs.GlProgram
import ly.img.android.opengl.textures.GlImageTexture
import ly.img.android.opengl.textures.GlRenderTarget
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.opengl.canvas.GlClearScissor
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.opengl.canvas.GlRectConstants
import ly.img.android.pesdk.backend.layer.base.GlSimpleLayer
import ly.img.android.pesdk.backend.model.state.BrushSettings
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.LayerCanvas
import ly.img.android.pesdk.utils.RelativeContext
import render.RenderRequest
import strings.ToastStrings
import kotlin.math.roundToInt

open class BrushLayer(
    stateHandler: StateHandler,
    private val brushSettings: BrushSettings,
) : GlSimpleLayer(stateHandler),
    Painting.Listener {
    /**
     * Layer bounds in image pixels, set by setBounds; canEdit hit-tests touches against it and
     * initialize sizes the GL buffers from it.
     */
    private val bounds: Rect = RectPool.obtain(0, 0, 0, 0)
    private lateinit var relativeImageContext: RelativeContext
    private lateinit var relativeBufferContext: RelativeContext
    private lateinit var shapeDrawProgram: GlProgram
    private lateinit var stageTexture: GlImageTexture
    private lateinit var frameBufferTexture: GlRenderTarget
    private lateinit var chunkBufferTexture: GlRenderTarget
    private lateinit var imageShape: GlRect
    private lateinit var stageShape: GlRectConstants
    private lateinit var glDrawScissor: GlClearScissor
    private lateinit var glDisplayScissor: GlClearScissor
    /**
     * Set whenever chunks may be gone from the list; makes the next onRender clear the frame
     * buffer and rebuild from chunk zero.
     */
    private var needsRedraw: Boolean = true
    private lateinit var paintChunkDrawer: BrushPathRenderer

    /**
     * Resume position inside the current chunk, holding what renderToGl last returned and passing
     * it back on the next call; a nonzero value after the loop makes onRender draw
     * chunkBufferTexture over the frame buffer.
     */
    private var chunkOffset = 0f
    /**
     * Index of the chunk being rendered; every chunk before it has already been composited into
     * frameBufferTexture.
     */
    private var chunkIndex = 0
    private val pointBuffer = floatArrayOf(0f, 0f)
    /**
     * One-element array so renderToGl can lower the budget in place; it is reset to chunkBudget
     * each frame and read back afterwards, where a negative value marks an unfinished chunk and
     * the amount used is added to totalDrawn.
     */
    private val remainingBudget = intArrayOf(chunkBudget)

    private var totalDrawn = 0
    /**
     * Set once the out-of-bounds toast appears, so it shows once per run of rejected downs; it
     * also blocks further events until a down lands inside bounds.
     */
    private var toastShown = false
    /**
     * True between an accepted down and the following up; points are added only while it is set.
     */
    private var strokeActive = false

    private var widthPadding = 0

    /**
     * Treats any change reported by the painting like a chunk-list change, which can force a full
     * redraw.
     */
    open fun syncPainting() {
        if (this.painting.hasChanged()) {
            this.onPaintChunksChanged(this.painting)
        }
    }

    open fun requestRender() {
        scheduleUpdate()
    }

    override fun onRender(requested: RenderRequest) {
        glDrawScissor.enable()
        val paintChunks = this.painting.paintChunks.lock()
        var hasRemaining = false
        try {
            // A full redraw clears frameBufferTexture and restarts from the first chunk;
            // needsRedraw is only cleared after begin succeeds, so if it throws the next frame
            // tries again.
            if (needsRedraw) {
                chunkOffset = 0f
                try {
                    frameBufferTexture.begin(true, 0)
                    // Net effect is chunkIndex = 0: with 5 chunks and index 3 it is capped at 4
                    // and then counted down to 0; with no chunks size - 1 is -1, the loop is
                    // skipped and coerceAtLeast lifts it to 0.
                    chunkIndex = chunkIndex.coerceAtMost(paintChunks.size - 1)
                    while (chunkIndex > 0) {
                        chunkIndex--
                    }
                    chunkIndex = chunkIndex.coerceAtLeast(0)
                    needsRedraw = false
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally { frameBufferTexture.end() }
            }

            remainingBudget[0] = chunkBudget
            // Each pass renders one chunk into chunkBufferTexture; begin gets true only when the
            // chunk starts at offset 0, the same flag the redraw path passes when clearing
            // frameBufferTexture.
            while (chunkIndex < paintChunks.size) {
                val chunk: Chunk = paintChunks[chunkIndex]
                this.paintChunkDrawer.setChunk(chunk, this.relativeBufferContext)
                this.chunkBufferTexture.begin(chunkOffset == 0f)
                chunkOffset =
                    this.paintChunkDrawer.renderToGl(permanentMatrix, chunkOffset, remainingBudget)

                // Stops either when the budget went negative, leaving the chunk unfinished for the
                // next frame via hasRemaining, or on the last chunk; in both cases the chunk is
                // not composited and chunkIndex stays on it.
                if (remainingBudget[0] < 0 || chunkIndex >= paintChunks.size - 1) {
                    totalDrawn += chunkBudget - remainingBudget[0]
                    this.chunkBufferTexture.end()
                    if (remainingBudget[0] < 0) {
                        hasRemaining = true
                        break
                    }
                    break
                }

                // A finished chunk that is not the last is composited into frameBufferTexture
                // through stageShape and the index advances, so it is not rendered again until a
                // redraw resets chunkIndex.
                chunkOffset = 0f
                chunkIndex++
                totalDrawn += chunkBudget - remainingBudget[0]
                this.chunkBufferTexture.end()

                try {
                    this.frameBufferTexture.begin(false, 0)
                    this.stageShape.begin(this.paintChunkDrawer.getGlChunk(this.chunkBufferTexture))
                    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
                    this.stageShape.end()
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                } finally {
                    this.frameBufferTexture.end()
                }
            }

            // Maps the layer bounds, widened by widthPadding, through the request's transformation
            // to place the frame buffer on screen.
            val rect = FloatRect.obtain(this.bounds)
            rect.right += widthPadding
            this.imageShape.setBounds(rect, requested.transformation, requested.sourceRect)
            rect.recycle()

            // Output is clipped to the current crop rect taken from TransformSettings.
            val mapRect = this.transformSettings.obtainCropRect()
            glDisplayScissor.setScissor(mapRect, requested.sourceRect)
            mapRect.recycle()

            this.glDisplayScissor.enable()


            this.imageShape.begin(this.shapeDrawProgram)
            this.shapeDrawProgram.setTexture(this.frameBufferTexture)
            this.imageShape.draw()
            this.imageShape.end()

            // A part-drawn chunk in chunkBufferTexture is drawn over the composited frame buffer
            // so the current stroke is visible.
            if (chunkOffset != 0f) {
                this.imageShape.begin(this.paintChunkDrawer.getGlChunk(this.chunkBufferTexture))
                this.imageShape.draw()
                this.imageShape.end()
            }

            this.glDisplayScissor.disable()
        } finally {
            paintChunks.unlock()
        }
        // Leftover work asks for another frame, which resumes from the kept chunkIndex and
        // chunkOffset.
        if (hasRemaining) {
            requestRedraw()
            scheduleUpdate()
        }
        this.glDisplayScissor.disable()
    }



    /**
     * Resolved from the state handler on first use and supplies the crop rect for the display
     * scissor.
     */
    private val transformSettings: TransformSettings by lazy() {
        this.stateHandler.getStateModel(TransformSettings::class.java)
    }

    init {
        this.painting.paintChunks.lock()
        this.painting.paintChunks.size
        this.painting.paintChunks.unlock()
    }

    override fun onShowStateChanged(showState: EditorShowState) {
        super.onShowStateChanged(showState)
    }

    protected val painting: Painting
        get() = this.brushSettings.painting

    override fun onChunkAdded(painting: Painting, newChunk: Chunk) {
        scheduleUpdate()
    }

    /**
     * Equality depends only on runtime class: two objects of exactly BrushLayer are equal, and
     * passing a subclass instance as other always gives false.
     */
    override fun equals(other: Any?): Boolean {
        return other != null && BrushLayer::class.java == other.javaClass
    }

    /**
     * Replaces the context used to convert touch points to relative ones; GL buffer sizes only
     * pick up the new bounds when initialize runs.
     */
    override fun setBounds(rect: Rect) {
        this.relativeImageContext = RelativeContext(rect)

        this.bounds.set(rect)

        scheduleUpdate()
    }

    /**
     * Reads the chunk count under the lock; if it no longer exceeds chunkIndex, for example index
     * 3 with 3 chunks left, the list has shrunk below what was drawn and a full redraw is forced.
     */
    override fun onPaintChunksChanged(painting: Painting) {
        val lock = painting.paintChunks
        val chunkCount = lock.lock().let {
            try {
                lock.size
            } finally {
                lock.unlock()
            }
        }
        if (chunkCount <= this.chunkIndex) {
            needsRedraw = true
        }
        scheduleUpdate()
    }

    override fun onPaintingChanged(painting: Painting) {
        scheduleUpdate()
    }

    /**
     * Removal always forces a full redraw, since the removed chunk may already be composited into
     * the frame buffer.
     */
    override fun onChunkRemoved(painting: Painting, removedChunk: Chunk) {
        needsRedraw = true
        scheduleUpdate()
    }

    override fun onTouch(event: LayerCanvas) = false

    override fun onMotionEvent(event: LayerCanvas) {
        if (!this.brushSettings.isInEditMode) {
            return
        }

        // Copies the first pointer's position into the reused pointBuffer, in the same pixel space
        // canEdit tests against bounds.
        val mapPoints: FloatArray = event.getPosition(0).copyInto(pointBuffer)
        if (event.isActionDown) {
            // A down outside bounds starts no stroke, and toastShown then makes the following
            // moves return at the check below.
            if (canEdit(mapPoints).not()) {
                if (!toastShown) {
                    Toast.makeText(ly.img.android.AppContext.context, ToastStrings.OUT_OF_STAGE, Toast.LENGTH_SHORT).show()
                    toastShown = true
                }
                return
            }
            toastShown = false

            painting.hasChanged()
            painting.startStroke(brushSettings.currentBrush)
            strokeActive = true
        }

        if (toastShown || !strokeActive) {
            return
        }

        // Points are stored relative to the bounds last passed to setBounds.
        val newPoint: FloatArray = relativeImageContext.toRelative(mapPoints)
        painting.addPoint(newPoint)

        // On up the stroke is closed, and events are ignored until the next down starts a new
        // stroke.
        if (event.isActionUp) {
            if (painting.hasStrokeEnded()) {
                requestRender()
            }
            strokeActive = false
        }

        scheduleUpdate()
    }

    override fun onAttachedToUI(stateHandler: StateHandler) {
        super.onAttachedToUI(stateHandler)
        // Painting callbacks reach this layer only while it is attached to the UI.
        painting.addCallback(this)
    }

    override fun onDetachedFromUI(stateHandler: StateHandler) {
        painting.removeCallback(this)
        super.onDetachedFromUI(stateHandler)
    }

    /**
     * Returns false without creating any GL objects when bounds are empty. Otherwise it resets
     * needsRedraw and chunkIndex so a new GL context rebuilds from the first chunk.
     */
    override fun initialize(): Boolean {
        if (bounds.isEmpty()) return false

        this.needsRedraw = true
        this.chunkIndex = 0

        this.glDrawScissor = GlClearScissor()
        this.glDisplayScissor = GlClearScissor()

        this.shapeDrawProgram = GlProgram()

        val glDataTexture = GlImageTexture()
        glDataTexture.setParameters(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE)
        this.stageTexture = glDataTexture

        // As written widthRest is zero, so widthPadding comes out as 0 and the widening in
        // onRender leaves the rect unchanged.
        val widthRest = bounds.width() - bounds.width()
        widthPadding = widthRest + (8 - widthRest % 8) % 8
        val aspect: Float = bounds.width().toFloat() / bounds.height().toFloat()
        var width: Int = bounds.width()
        var height: Int = bounds.height()
        // Caps the buffer at the GL texture limit, at most 4096, while keeping the aspect ratio:
        // 8000x4000 bounds with maxSize 4096 give 4096x2048.
        if (width > GlTexture.maxSize) {
            width = GlTexture.maxSize.coerceAtMost(4096)
            height = (width.toFloat().div(aspect)).roundToInt()
        }
        if (height > GlTexture.maxSize) {
            height = GlTexture.maxSize.coerceAtMost(4096)
            width = (height.times(aspect)).roundToInt()
        }

        // Scales the bounds by the buffer's shrink factor, 4096 / 8000 = 0.512 in that example, so
        // relativeBufferContext matches the buffer's pixel size.
        val factor: Float = width.toFloat().div(bounds.width())
        val scaledRect = FloatRect.obtain(bounds)
        scaledRect.scaleSize(factor)
        val relativeBounds = Rect().also { scaledRect.round(it) }
        scaledRect.recycle()
        relativeBufferContext = RelativeContext(relativeBounds)


        // Two buffers of equal size: frameBufferTexture accumulates finished chunks, and
        // chunkBufferTexture holds the chunk currently being drawn.
        val glTexture = GlRenderTarget(width, height)
        glTexture.setParameters(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE)
        this.frameBufferTexture = glTexture

        val textureWhenDrawDone = GlRenderTarget(width, height).apply {
            setParameters(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE)
        }
        this.chunkBufferTexture = textureWhenDrawDone

        // Rounds the width up to a multiple of 8: 1001 becomes 1008, giving paddingRight = 1008 /
        // 1001 ≈ 1.007; a width already divisible by 8 gives 1.
        val paddedWidth = bounds.width() + ((8 - bounds.width() % 8) % 8)
        val paddingRight = paddedWidth / bounds.width().toFloat()

        val textureCrop = floatArrayOf(0f, 1f, 0f, 0f, 1f, 1f, 1f, 0f)
        GlRectConstants.scale(textureCrop, 1f, 1f)

        // permanentMatrix lives in the companion object, so every instance shares it and each
        // initialize() call overwrites it.
        permanentMatrix.setPolyPoints(
            floatArrayOf(0F, 0F, 0F, 1F, paddingRight, 0F, paddingRight, 1F),
            textureCrop
        )

        this.paintChunkDrawer = BrushPathRenderer()
        this.paintChunkDrawer.initGl()

        this.imageShape = GlRect()

        this.stageShape = GlRectConstants(GlRectConstants.FULL_RECT, true)

        return true
    }

    /** Whether [point] (in the image's pixels) lies on the image. */
    private fun canEdit(point: FloatArray): Boolean {
        return bounds.contains(point[0].toInt(), point[1].toInt())
    }

    override fun isMovable(): Boolean {
        return false
    }

    companion object {
        private val permanentMatrix = TransformMatrix.permanent()
        /**
         * Shared by all instances as the budget each onRender starts from.
         */
        private var chunkBudget = 5000
    }
}
