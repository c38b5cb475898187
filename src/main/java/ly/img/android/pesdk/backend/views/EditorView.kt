/*
 * Android view that renders the editor preview through an OperatorChain with OpenGL ES, paints
 * Canvas-capable layers on top, and turns touches into layer selection, selected-layer gestures or
 * canvas zoom and pan. Touches are mapped through the inverse of uiSafeTransformation before
 * handling, and renderFrame copies that matrix into glSafeTransformation at the start of each
 * frame. The operator chain is built by setupRoxOperator only once the stage is non-empty and the
 * image rect is wider than 1. The layer list is locked around every iteration, and showState
 * receives stage, scale, touch and render-completion updates from this view.
 */
package ly.img.android.pesdk.backend.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.opengl.GLES20
import android.util.AttributeSet
import android.view.MotionEvent
import geometry.FloatRect
import geometry.TransformMatrix
import geometry.RectPool
import ly.img.android.opengl.textures.GlRenderTarget
import ly.img.android.OperationStacks
import ly.img.android.R
import ly.img.android.opengl.canvas.GlClearScissor
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.OperatorChain
import ly.img.android.pesdk.backend.operator.rox.RoxOperation
import ly.img.android.pesdk.backend.views.abstracts.StateHandlerView
import ly.img.android.pesdk.utils.LayerCanvas
import ly.img.android.pesdk.utils.MathUtils.clamp
import ly.img.android.pesdk.utils.recursiveClassArrayLoad

open class EditorView(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : StateHandlerView(context, attrs, defStyleAttr), OperatorChain.OperatorListener {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Each model is looked up from stateHandler only on first access and then cached by its lazy
     * delegate.
     */
    private val saveStateLazy = lazy { stateHandler.getStateModel(EditorSaveState::class.java) }
    private val layerListLazy = lazy { stateHandler.getStateModel(LayerListSettings::class.java) }
    private val transformLazy = lazy { stateHandler.getStateModel(TransformSettings::class.java) }

    private val editorSaveState by saveStateLazy
    private val layerListSettings by layerListLazy
    private val transformSettings by transformLazy
    /**
     * Set by enableBackgroundRender; renderFrame clears it as soon as editorSaveState is no longer
     * ready, after which frames render on screen again.
     */
    private var backgroundRenderEnabled: Boolean = false

    /**
     * Current canvas zoom, kept between 1 and maxZoom by the two-pointer path, together with the
     * pan offset below.
     */
    private var scale: Float = 1f
    private var translateX: Float = 0f
    private var translateY: Float = 0f
    /**
     * Zoom and pan captured on action down; each later move applies the total change since down to
     * these, so small per-event errors do not accumulate.
     */
    private var startScale: Float = 0f
    private var startTranslateX: Float = 0f
    private var startTranslateY: Float = 0f

    protected var roxOperator: OperatorChain? = null
    /**
     * Copy of uiSafeTransformation taken at the start of each renderFrame; captureBitmap maps the
     * image bounds through this copy.
     */
    protected var glSafeTransformation: TransformMatrix = TransformMatrix.permanent()
    /**
     * Canvas transformation taken from showState in updateUiSafeTransformation and
     * onStateHandlerSet; its inverse maps incoming touches into canvas coordinates.
     */
    protected var uiSafeTransformation: TransformMatrix = TransformMatrix.permanent()

    /**
     * Whether the previous event was handled as a one- or two-pointer canvas gesture; used to
     * notice when the pointer mode changes mid-gesture.
     */
    private var wasOnePointer: Boolean = false
    private var wasTwoPointer: Boolean = false
    /**
     * True while the selected layer is receiving motion events; any other path that takes over
     * sends onCanceledLayerEvent once and clears it.
     */
    private var layerTouchActive: Boolean = false

    /**
     * Set to (0, 0, w, h) in onSizeChanged; setupRoxOperator needs it non-empty and captureBitmap
     * flips y against its height.
     */
    protected var stage: Rect = Rect()

    /**
     * RGBA components handed to GlClearScissor.clearColor in initGlState; replaced from
     * LayerListSettings in onStateHandlerSet and applyLayerBackground.
     */
    private var backgroundColor = floatArrayOf(0f, 0f, 0f, 1f)
    /**
     * Float.MIN_VALUE marks it unset; onSizeChanged stores w / h from the first size only.
     */
    private var aspectRatio: Float = Float.MIN_VALUE

    init {
        id = R.id.ly_img_editor_preview_view_id_internal
    }

    /**
     * Maps the raw event through the inverse canvas transformation so handlers see canvas
     * coordinates; the inverted matrix is recycled at once and the LayerCanvas event in finally,
     * even if handling throws.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val inverted = uiSafeTransformation.obtainInverted()
        val layerCanvasEvent = LayerCanvas.from(event, inverted)
        inverted.recycle()

        try {
            return handleTouchEvent(layerCanvasEvent)
        } finally {
            layerCanvasEvent.recycle()
        }
    }


    /**
     * Sends each event down exactly one path, in priority order: double tap, layer selection,
     * selected-layer gesture, or canvas zoom and pan, each gated by a showState canvas-mode bit.
     * Always returns true so the view keeps receiving the gesture. Example: mode bits 1 and 2 with
     * two pointers and no layer touch reach zoom and pan; bit 4 with a layer touch selects the
     * topmost layer under the point.
     */
    open fun handleTouchEvent(event: LayerCanvas): Boolean {

        // Canvas mode flags: 1 = one pointer, 2 = two pointers, 4 = layer touch, 8 = double tap
        val isOnePointerSupportedMode = showState.hasCanvasMode(1) && event.pointerCount == 1
        val isTwoPointerSupportedMode = showState.hasCanvasMode(2) && event.pointerCount == 2
        val isLayerTouchSupportedMode = showState.hasCanvasMode(4) && event.isLayerTouch
        val isDoubleTapSupportedMode = showState.hasCanvasMode(8) && event.isDoubleTap

        // If the previous event was a canvas gesture but this one no longer qualifies, for
        // instance the pointer count went from 2 to 3, the rest of the gesture is swallowed; only
        // on action up is a layer touch cancelled and the pointer flags reset.
        if (wasOnePointer || wasTwoPointer) {
            // if we have changed the operation mode. We have to reset these flags.
            if (!isTwoPointerSupportedMode && !isOnePointerSupportedMode) {
                if (event.isActionUp) {
                    if (layerTouchActive) {
                        layerTouchActive = false
                        showState.onCanceledLayerEvent()
                    }
                    showState.onLayerTouchEnd()
                    wasOnePointer = false
                    wasTwoPointer = false
                }
                return true
            }
        }
        // Recorded before dispatch so the next event can detect a change of pointer mode.
        wasOnePointer = isOnePointerSupportedMode
        wasTwoPointer = isTwoPointerSupportedMode

        if (isDoubleTapSupportedMode) {
            showState.onLayerDoubleTapped()

        // Select Layer
        } else if (isLayerTouchSupportedMode) {
            // A new selection first cancels any layer gesture still running.
            if (layerTouchActive) {
                layerTouchActive = false
                showState.onCanceledLayerEvent()
            }
            var layer: AbsLayerSettings? = null
            layerListSettings.lock()
            try {
                val layerSettingsList = layerListSettings.layerSettingsList
                // Walks from the end so the last matching entry, which onDraw paints last, wins;
                // if no layer contains the point, layer stays null and the selection is cleared.
                var i = layerSettingsList.lastIndex
                while (i >= 0) {
                    val layerSettings = layerSettingsList[i--]
                    if (layerSettings.layer.onTouch(event)) {
                        layer = layerSettings
                        break
                    }
                }
            } finally {
                layerListSettings.unlock()
            }

            layerListSettings.selectLayer(layer)

        } else if (!isOnePointerSupportedMode && !isTwoPointerSupportedMode) {
            // No canvas gesture applies: the event goes to the selected layer, bracketed by
            // onLayerTouchStart on down and onLayerTouchEnd on up; layerTouchActive is set only
            // when a layer is selected.
            if (event.isActionDown) {
                showState.onLayerTouchStart()
            }
            val selectedLayer = layerListSettings.selectedLayer?.layer
            if (selectedLayer != null) {
                layerTouchActive = true
                selectedLayer.onMotionEvent(event)
            }
            if (event.isActionUp) {
                showState.onLayerTouchEnd()
            }
        } else {
            // Canvas zoom and pan take over, so a layer gesture still running is cancelled first.
            if (layerTouchActive) {
                layerTouchActive = false
                showState.onCanceledLayerEvent()
            }
            // On down only the base values are stored; moves below are measured against them.
            if (event.isActionDown) {
                startTranslateX = translateX
                startTranslateY = translateY
                startScale = scale
            } else {

                // The deltas come from the screen-space difference: scale is multiplied into the zoom,
                // and deltaX and deltaY are subtracted from the pan.
                val rel = event.obtainTransformDifference()
                val unScaledRel = event.screenEvent.obtainTransformDifference()
                val dstFloat = FloatRect.obtain()
                val dst = showState.clipQuadToStage(dstFloat)
                val src = transformSettings.obtainCropRect()

                    // the zoom should be ever larger 1
                    scale = clamp(startScale * unScaledRel.scale, 1f, maxZoom)

                // remapMin is the factor that fits the whole crop rect inside the mapped stage
                // rect, floored at 0.001 so it stays positive; remapMax adds the user zoom.
                // Example: dst 1000x500 and src 2000x2000 give min(0.5, 0.25) = 0.25, and at scale
                // 2 remapMax is 0.5.
                val remapMin = maxOf(0.001f, minOf(dst.width() / src.width(), dst.height() / src.height()))
                val remapMax = remapMin * scale

                // Pan limits are half the amount by which the scaled image overflows dst, or 0
                // when it fits. Continuing the example: 2000 * 0.5 - 1000 = 0 gives xKorr 0, and
                // 2000 * 0.5 - 500 = 500 gives yKorr 250, so translateY stays within -250..250.
                val xKorr = ((src.width() * remapMax - dst.width()) / 2f).coerceAtLeast(0.0f)
                val yKorr = ((src.height() * remapMax - dst.height()) / 2f).coerceAtLeast(0.0f)
                // The sign flips here and again in offset below, so the net offset moves with deltaX
                // and deltaY.
                translateX = clamp(startTranslateX - unScaledRel.deltaX, -xKorr, xKorr)
                translateY = clamp(startTranslateY - unScaledRel.deltaY, -yKorr, yKorr)

                // Pins the crop rect's center to the dst center shifted by the pan, at the
                // combined factor remapMax.
                focusPoint[0] = src.centerX()
                focusPoint[1] = src.centerY()
                offset[0] = dst.centerX() - translateX
                offset[1] = dst.centerY() - translateY
                showState.setScale(remapMax, focusPoint, offset)

                rel.recycle()
                dst.recycle()
                src.recycle()
            }
        }

        // Every gesture ends on up, so the next down starts with cleared mode flags.
        if (event.isActionUp) {
            layerTouchActive = false
            wasOnePointer = false
            wasTwoPointer = false
        }

        return true
    }

    /**
     * Copies showState's canvas transformation into uiSafeTransformation, recycles the obtained
     * copy, then schedules a render.
     */
    open fun updateUiSafeTransformation(state: EditorShowState) {
        val canvasTransformation = state.getCanvasTransformation()
        uiSafeTransformation.set(canvasTransformation)
        canvasTransformation.recycle()

        requestRender()
    }

    /**
     * Refits only when the zoom is effectively 1 (below 1.01), so a zoomed-in view is left as it
     * is.
     */
    protected fun resetZoom() {
        if (showState.getScale() < 1.01f)
            showState.fitTransform(true)
    }

    /**
     * Reused buffers passed to showState.setScale, so no arrays are allocated per move event.
     */
    private val focusPoint = FloatArray(2)
    private val offset = FloatArray(2)

    open fun refresh() {
        requestRender()
    }

    /**
     * Renders one frame into an offscreen GlRenderTarget the size of the view, then reads back
     * either the whole target or just the image region. Render errors are printed, not thrown, and
     * the target is released in finally.
     */
    open fun captureBitmap(): Bitmap {
        val glTarget = GlRenderTarget()
        glTarget.setParameters(GLES20.GL_LINEAR)
        glTarget.setSize(width, height)

        try {
            glTarget.begin(true, 0)
            roxOperator?.render(true)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            glTarget.end()
        }


        // Image bounds: the crop area transformed with glSafeTransformation through showState,
        // clipped to the stage.
        val targetRect = FloatRect.obtain()
        val targetBounds = RectPool.obtain().also { showState.transformRectWithCanvas(glSafeTransformation, targetRect).roundOut(it); it.intersect(stage) }
        val left = targetBounds.left

        // When working with OpenGl there is a flipped [0][0],
        // so the y coordinate is taken from the bottom of the stage.
        val bottom = stage.height() - targetBounds.bottom
        // Example: stage height 1000 and bounds bottom 800 give a GL row origin of 200.
        val width = targetBounds.width()
        val height = targetBounds.height()

        targetRect.recycle()
        RectPool.recycle(targetBounds)

        // useCropRender reads only the image region; otherwise the whole target is converted.
        return if (useCropRender) {
            glTarget.readBitmap(left, bottom, width, height)
        } else {
            glTarget.toBitmap()
        }
    }

    /**
     * Makes renderFrame render off screen until editorSaveState is no longer ready.
     */
    open fun enableBackgroundRender() {
        backgroundRenderEnabled = true
    }

    /**
     * Reports the flag that renderFrame may clear.
     */
    override val allowBackgroundRender: Boolean
        get() = backgroundRenderEnabled

    /**
     * Listener callback from the OperatorChain registered in setupRoxOperator; it only schedules
     * another render.
     */
    override fun onFinished() {
        requestRender()
    }

    /**
     * Any two instances of the same runtime class compare equal and share a hash code, whatever
     * their state.
     */
    override fun equals(other: Any?): Boolean {
        return other != null && javaClass == other::class.java
    }

    override fun hashCode(): Int {
        return this::class.java.hashCode()
    }

    override fun invalidate() {
        super.invalidate()
    }

    override fun postInvalidate() {
        super.postInvalidate()
    }

    /**
     * Builds the chain only when the stage is non-empty and showState.imageRect is wider than 1;
     * otherwise returns false and leaves roxOperator unchanged. Preview operations come from
     * showState, export operations from OperationStacks.exportStack loaded as RoxOperation
     * classes, and this view is set as the listener for onFinished.
     */
    override fun setupRoxOperator(): Boolean {
        if (stage.width() > 0 && stage.height() > 0) {

            if (showState.getImageRect().width() > 1) {
                roxOperator = OperatorChain(stateHandler, false).apply {
                    setOperations(*showState.getRoxOperations())
                    setExportOperations(
                        *recursiveClassArrayLoad(OperationStacks.exportStack, RoxOperation::class)
                    )

                    setListener(this@EditorView)
                }

                return true
            }
        }
        return false
    }

    /**
     * Binds to a state handler: registers this view with showState, takes its canvas
     * transformation and the background color, sizes selected layers to the stage, then requests a
     * render.
     */
    override fun onStateHandlerSet(stateHandler: StateHandler) {
        super.onStateHandlerSet(stateHandler)
        showState.setView(this)

        val canvasTransformation = showState.getCanvasTransformation()
        uiSafeTransformation.set(canvasTransformation)
        canvasTransformation.recycle()

        backgroundColor = stateHandler.getSettingsModel(LayerListSettings::class.java).backgroundColor
        layerListSettings.lock()
        try {
            for (layerIt in layerListSettings.layerSettingsList) {
                layerIt.layer.attachToUI()
            }
        } finally {
            layerListSettings.unlock()
        }
        updateLayerStages()
        requestRender()
    }

    /**
     * Unbinds: releases and drops the operator chain and detaches from showState, so a later
     * setupRoxOperator builds a fresh chain.
     */
    override fun onStateHandlerRelease(stateHandler: StateHandler) {
        super.onStateHandlerRelease(stateHandler)

        layerListSettings.lock()
        try {
            for (layerIt in layerListSettings.layerSettingsList) {
                layerIt.layer.detachFromUI()
            }
        } finally {
            layerListSettings.unlock()
        }
        roxOperator?.onRelease()
        roxOperator = null
        showState.setView(null)
    }

    /**
     * Turns off blending, dithering, culling, sample coverage and polygon offset, sets the clear
     * color from backgroundColor, then renders the first frame.
     */
    override fun initGlState() {
        GLES20.glDisable(GLES20.GL_BLEND)
        GLES20.glDisable(GLES20.GL_DITHER)
        GLES20.glDisable(GLES20.GL_CULL_FACE)
        GLES20.glDisable(GLES20.GL_SAMPLE_COVERAGE)
        GLES20.glDisable(GLES20.GL_POLYGON_OFFSET_FILL)
        GLES20.glHint(GLES20.GL_GENERATE_MIPMAP_HINT, GLES20.GL_NICEST)
        GlClearScissor.clearColor(
            backgroundColor[0],
            backgroundColor[1],
            backgroundColor[2],
            backgroundColor[3]
        )

        renderFrame()
    }

    /**
     * Non-forced request; invalidateView drops it unless the view can render.
     */
    open fun requestRender() {
        invalidateView(force = false)
    }

    override fun invalidateView(force: Boolean) {
        // Lets the request through while the view is attached or ready, or while editorSaveState
        // is ready, so background rendering still gets frames.
        if (isAttachedOrReady() || editorSaveState.isExporting) {
            super.invalidateView(force)
        }
    }

    /**
     * Until the first preview is rendered, the LayerListSettings color fills the canvas; then
     * every CanvasLayer that reports itself drawable paints over it in list order, under the list
     * lock.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (!showState.readyAndPreviewed) {
            canvas.drawColor(stateHandler.getSettingsModel(LayerListSettings::class.java).colorInt)
        }

        layerListSettings.lock()
        try {
            for (layerIt in layerListSettings.layerSettingsList) {
                layerIt.layerOrNull?.let {
                    if (it.isDrawable()) {
                        it.draw(canvas)
                    }
                }
            }
        } finally {
            layerListSettings.unlock()
        }
    }

    /**
     * Stores the new color and requests a render; in the shown code the GL clear color itself is
     * applied only in initGlState.
     */
    fun applyLayerBackground(layerListSettings: LayerListSettings) {
        backgroundColor = layerListSettings.backgroundColor
        requestRender()
    }

    /**
     * Takes the video's frame rate when both a video source and its format info exist; otherwise
     * the rate is left unchanged.
     */
    fun applyFrameRate(loadState: LoadState) {
        val source = loadState.videoSource
        if (source != null) {
            val info = source.fetchFormatInfo()
            if (info != null) {
                setFrameRate(info.frameRate.toFloat())
            }
        }
    }

    /**
     * Resizes only selected layers to the stage, and only while the view is attached or ready.
     */
    fun updateLayerStages() {
        if (isAttachedOrReady()) {
            layerListSettings.lock()
            try {
                for (layerIt in layerListSettings.layerSettingsList) {
                    val layer = layerIt.layer
                    if (layer.attachToUI() || layer.isSelected) {
                        layer.setSize(stage.width(), stage.height())
                    }
                }
            } finally {
                layerListSettings.unlock()
            }
        }
    }

    /**
     * Renders off screen while background mode holds; otherwise renders on screen, tells showState
     * the preview is done and, if captureAfterRender is set, captures a bitmap.
     */
    open fun renderFrame() {
        glSafeTransformation.set(uiSafeTransformation)

        // Background mode survives a frame only while editorSaveState is ready; once that fails,
        // this frame and later ones render on screen.
        if (backgroundRenderEnabled) {
            backgroundRenderEnabled = editorSaveState.isExporting
        }

        if (backgroundRenderEnabled) {
            roxOperator?.render(onScreen = false)
        } else {
            roxOperator?.render(onScreen = true)
            showState.onPreviewRendered()

            if (captureAfterRender) {
                captureBitmap()
            }
        }
    }

    /**
     * Keeps the first aspect ratio, resets the stage to the new size and resizes every layer,
     * selected or not. Example: a first size of 1080x1920 stores 0.5625, and a later 1920x1080
     * leaves it unchanged.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        aspectRatio = if (aspectRatio == Float.MIN_VALUE) w.toFloat() / h else aspectRatio

        stage.set(0, 0, w, h)

        layerListSettings.lock()
        try {
            for (layerIt in layerListSettings.layerSettingsList) {
                val layer = layerIt.layer
                layer.setSize(stage.width(), stage.height())
            }
        } finally {
            layerListSettings.unlock()
        }
    }

    protected fun prepareView() {
        prepare()
    }

    fun redraw() {
        invalidate()
    }

    protected fun disposeView() {
        dispose()
    }

    /**
     * Shared by all instances: the two flags are volatile so a write on one thread is visible on
     * others, and maxZoom caps the pinch zoom, whose floor is 1.
     */
    companion object {
        @Volatile
        private var captureAfterRender = false

        @Volatile
        private var useCropRender = false

        private var maxZoom: Float = 30f
    }
}
