package ly.img.android.pesdk.backend.model.state

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Rect
import geometry.FloatRect
import geometry.TransformMatrix as Transformation
import ly.img.android.ImglyConstants
import ly.img.android.pesdk.backend.decoder.ImageFileFormat
import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.backend.operator.rox.RoxOperation
import ly.img.android.pesdk.backend.views.EditorView
import ly.img.android.pesdk.utils.recursiveClassArrayLoad
import ly.img.android.pesdk.utils.ThreadUtils
import java.lang.ref.WeakReference

class EditorShowState : ImglyState() {

    companion object {
        @JvmField
        var DEFAULT_CANVAS_MODE = 15
    }

    private var ready: Boolean = false
    private var isPreviewReady: Boolean = false
    /**
     * Once settled is true it will never set back to false.
     */
    private var settled: Boolean = false
    private var pngSource: Boolean = false
    var isStageChanging: Boolean = false
    private var resumed: Boolean = false
    private var canvasTransformation: Transformation? = null

    private var animator: ValueAnimator? = null

    private val transformSettingsLazy = lazy {
        getSettings(TransformSettings::class.java)
    }

    private var canvasMode: Int = DEFAULT_CANVAS_MODE

    /**
     * Image bounds
     */
    private var imageRect: Rect = Rect(0, 0, 1, 1)
    /**
     * Kept as one permanent instance that is updated in place, so references returned by
     * getImageBounds stay current.
     */
    private val imageBounds = FloatRect.permanent(0f, 0f, 1f, 1f)

    val stageRect = Rect()
    private val tmpRect = Rect()

    private var scale = 1f

    private val loadStateLazy = lazy { getSettings(LoadState::class.java) }
    /**
     * Held weakly so this state does not keep the view alive.
     */
    private var viewRef: WeakReference<EditorView?> = WeakReference<EditorView?>(null)

    /**
     * If bigger than 0 the stage rect is clipped at this bottom position
     */
    private var stageOverlap = -1

    // Buffer for setting scale/transform
    private val sourcePosBuffer = floatArrayOf(0f, 0f)
    private val destinationPosBuffer = floatArrayOf(0f, 0f)

    private val transformListener = TransformAnimatorListener()

    private inner class TransformAnimatorListener : Animator.AnimatorListener {
        private var cancelled = false

        private var targetScale: Float = 0f

        private var sourcePos: FloatArray = floatArrayOf(0f, 0f)

        private var destinationPos: FloatArray = floatArrayOf(0f, 0f)

        fun destination(): FloatArray = destinationPos

        fun source(): FloatArray = sourcePos

        fun setCancelled(value: Boolean) {
            cancelled = value
        }

        fun setTargetScale(value: Float) {
            targetScale = value
        }

        override fun onAnimationCancel(animation: Animator) {
            cancelled = true
        }

        override fun onAnimationEnd(animation: Animator) {
            // A cancelled run skips the final apply, so the call that cancelled it keeps its own
            // target.
            if (cancelled) {
                return
            }

            // The update listener only changes canvasTransformation, so the exact target is
            // applied here once at the end, which also updates the scale field.
            setScale(targetScale, sourcePos, destinationPos)
        }

        override fun onAnimationRepeat(animation: Animator) = Unit

        override fun onAnimationStart(animation: Animator) {
            cancelled = false
        }
    }

    private fun updateCanvasTransform(transformation: Transformation) {
        canvasTransformation = transformation
        notifyChanged("EditorShowState.TRANSFORMATION")
    }

    /**
     * Animates the canvas transformation from its current value to the given target transformation.
     *
     * @param startDelay start delay of the animation in millis
     * @param duration  of animation in millis
     * @param targetScale  the scale to animate to
     * @param sourcePos an array of source transformation position
     * @param destinationPos an array of destination transformation position
     */
    fun animateTransform(startDelay: Int, duration: Int, targetScale: Float, sourcePos: FloatArray, destinationPos: FloatArray) {
        // Cancelling fires onAnimationCancel before onAnimationEnd, so the previous run ends
        // without applying its target. The flag is cleared again below for the new run.
        animator?.cancel()

        val before = Transformation.obtain(canvasTransformation)
        val after = Transformation.obtain().apply {
            setTransform(targetScale, 0f, false, sourcePos, destinationPos)
        }
        // A single animator is created and then reused, with only its start and end values
        // replaced.
        if (animator == null) {
            animator = ObjectAnimator.ofObject(Transformation.EVALUATOR, before, after).apply {
                addUpdateListener { animation -> updateCanvasTransform(animation.animatedValue as Transformation) }
                addListener(transformListener)
            }
        } else {
            animator!!.setObjectValues(before, after)
        }

        transformListener.apply {
            // Cleared here as well as in onAnimationStart, because the start delay leaves a gap
            // before onAnimationStart runs.
            setCancelled(false)
            setTargetScale(targetScale)
            // The values are copied into the listener's own arrays because callers such as
            // fitCropRectAnimated pass shared buffers that the next fit overwrites before this
            // animation ends.
            sourcePos.copyInto(source())
            destinationPos.copyInto(destination())
        }

        animator?.apply {
            setStartDelay(startDelay.toLong())
            setDuration(duration.toLong())
            start()
        }
    }

    fun setDebugFlag(value: Boolean) = Unit

    private val transformSettings: TransformSettings get() = transformSettingsLazy.value

    /**
     * Reuses tmpRect, so each access overwrites the previous result.
     */
    private val scaledCropRect get() = clipRectToStage(tmpRect)

    /**
     * Gets the crop rect transformed by the canvas transformation.
     *
     * @return the transformed crop float rect
     */
    fun getCropRectInCanvas(): FloatRect {
        val transformation = getCanvasTransformation()
        try {
            val transformSettings = getSettings(TransformSettings::class.java)
            return transformSettings.transformRect(FloatRect.obtain(), transformation)
        } finally {
            // Recycled in finally, so the transformation is returned even if transformRect throws.
            transformation.recycle()
        }
    }

    fun onLoadStateChanged(loadState: LoadState) {
        // Returns early until the image size is known and the stage has a positive size. Fitting
        // before that would compute the scale from empty rects.
        if (loadState.imageSize.isEmpty || stageRect.width() <= 0 || stageRect.height() <= 0)
            return

        pngSource = loadState.imageSource?.imageFormat === ImageFileFormat.PNG
        imageRect = Rect(0, 0, loadState.imageSize.width, loadState.imageSize.height)

        imageBounds.set(getImageRect())

        notifyChanged("EditorShowState.IMAGE_RECT")

        // The fit is posted to the main thread because it can start the animator.
        ThreadUtils.runOnMainThread(object : ThreadUtils.ThreadUtilsRunnable() {
            override fun run() {
                val cropRect = getCropRectFor(FloatRect.obtain())
                fitCropRectAnimated(cropRect, false)
                cropRect.recycle()
            }
        })
    }

    fun markReady() {
        ready = true
        notifyChanged("EditorShowState.IS_READY")
    }

    fun onPreviewRendered() {
        // PREVIEW_IS_READY is sent only for the first rendered preview, while PREVIEW_RENDERED is
        // sent on every render.
        if (!isPreviewReady) {
            isPreviewReady = true
            notifyChanged("EditorShowState.PREVIEW_IS_READY")
        }
        notifyChanged("EditorShowState.PREVIEW_RENDERED")
    }

    fun markPreviewDirty() {
        notifyChanged("EditorShowState.PREVIEW_DIRTY")
    }

    fun markSettled() {
        settled = true
    }

    /**
     * The output counts as transparent for PNG sources and while the stage is changing.
     */
    fun hasTransparency(): Boolean = pngSource || isStageChanging

    fun invalidateUiOverlay() {
        notifyChanged("EditorShowState.UI_OVERLAY_INVALID")
    }

    fun onLayerTouchStart() {
        notifyChanged("EditorShowState.LAYER_TOUCH_START")
    }

    fun onLayerTouchEnd() {
        notifyChanged("EditorShowState.LAYER_TOUCH_END")
    }

    fun onLayerDoubleTapped() {
        notifyChanged("EditorShowState.LAYER_DOUBLE_TAPPED")
    }

    fun onCanceledLayerEvent() {
        notifyChanged("EditorShowState.CANCELED_LAYER_EVENT")
    }

    fun scheduleFit() {
        ThreadUtils.runOnMainThread(object : ThreadUtils.ThreadUtilsRunnable() {
            override fun run() {
                val cropRect = getCropRectFor(FloatRect.obtain())
                fitCropRectAnimated(cropRect, false)
                cropRect.recycle()
            }
        })
    }

    /**
     * Scales and moves to center the crop rect.
     *
     * @param animated if true the change is animated
     */
    fun fitTransform(animated: Boolean) {
        val cropRect = transformSettings.getCropRect(FloatRect.obtain())

        fitCropRectAnimated(cropRect, getCurrentLayerScale(), animated)

        cropRect.recycle()
    }

    /**
     * Scales and moves to center the crop rect of the given settings, without animation.
     *
     * @param settings the transform settings to take the crop rect from
     */
    fun fitTransform(settings: TransformSettings?) {
        val cropRect = settings!!.obtainCropRect()

        fitCropRectAnimated(cropRect, getCurrentLayerScale(), false)

        cropRect.recycle()
    }

    /**
     * Scales and moves to center the given crop rect, using the current layer scale.
     *
     * @param cropRect the rect, which should be centered
     * @param animated the fit will animate if this is true
     */
    fun fitCropRectAnimated(cropRect: FloatRect, animated: Boolean) {
        fitCropRectAnimated(cropRect, getCurrentLayerScale(), animated)
    }

    /**
     * Scales and moves to center the given crop rect.
     *
     * @param cropRect the rect, which should be centered
     * @param layerScale the layer scale to apply
     * @param animated the fit will animate if this is true
     */
    fun fitCropRectAnimated(cropRect: FloatRect, layerScale: Float, animated: Boolean) {
        val rect = scaledCropRect
        // Fits the crop rect into the clipped stage with its aspect ratio kept, taking the smaller
        // of the two axis ratios. For example, a stage of 1000x800 and a crop of 2000x1000 at
        // layer scale 1 gives min(0.5, 0.8) = 0.5. The 0.0001 floor keeps the scale above zero
        // while the stage has no size yet.
        val scale = (rect.width() / (cropRect.width() * layerScale)).coerceAtMost(rect.height() / (cropRect.height() * layerScale)).coerceAtLeast(0.0001f)

        sourcePosBuffer[0] = cropRect.centerX()
        sourcePosBuffer[1] = cropRect.centerY()
        destinationPosBuffer[0] = rect.centerX().toFloat()
        destinationPosBuffer[1] = rect.centerY().toFloat()

        if (animated) {
            // Starts after 200 ms and runs for 500 ms.
            animateTransform(200, 500, scale, sourcePosBuffer, destinationPosBuffer)
        } else {
            setScale(scale, sourcePosBuffer, destinationPosBuffer)
        }
    }

    val isReady: Boolean
        get() = ready

    val readyAndPreviewed: Boolean
        get() = ready && isPreviewReady

    val isResumed: Boolean
        get() = resumed

    fun pause() {
        notifyChanged("EditorShowState.PAUSE")
        // The event is sent before the flag changes, so listeners that run synchronously still see
        // the previous value.
        this.resumed = false
    }

    fun resume() {
        notifyChanged("EditorShowState.RESUME")
        this.resumed = true
    }

    fun shutdown() {
        notifyChanged("EditorShowState.SHUTDOWN")
    }

    /**
     * Checks a bit mask, so every bit of the argument must be set. With mode 15, asking for 4
     * gives true; with mode 5, asking for 6 gives false. Asking for 0 is always true.
     */
    fun hasCanvasMode(canvasMode: Int) = (this.canvasMode and canvasMode) == canvasMode

    fun setCanvasMode(newCanvasMode: Int) {
        canvasMode = newCanvasMode
        notifyChanged("EditorShowState.CANVAS_MODE")
    }

    fun getCropRectFor(rect: FloatRect?): FloatRect = getSettings(TransformSettings::class.java).getCropRect(rect!!)

    fun isSettled() = settled

    /**
     * Get the attached editor view.
     *
     * @return return the attached stageView
     */
    fun getView() = viewRef.get()

    /**
     * Attaches the editor view.
     *
     * @param view is the editorView to attach
     */
    fun setView(view: EditorView?) {
        viewRef = WeakReference(view)
    }

    /**
     * Get the image rectangle. The image rect is an rect with top and left 0 and the dimension
     * as the image
     *
     * @return image rect of the image
     */
    fun getImageRect(): Rect {
        // A width of at most 1 means the rect is still the 1x1 placeholder. It is filled from the
        // load state, but only when called off the main thread.
        if (imageRect.width() <= 1 && !ThreadUtils.isMainThread()) {
            imageRect = Rect(0, 0, loadState.imageSize.width, loadState.imageSize.height)
        }
        return imageRect
    }

    /**
     * Get the conceptual not transformed image bounds.
     *
     * @return a RectF of the image bounds
     */
    fun getImageBounds() = imageBounds

    /**
     * Set the stage size
     *
     * @param x the int left position of the stage
     * @param y the top position of the stage
     * @param w the width of the stage
     * @param h the height of the stage
     * @return return the state it self
     */
    fun setStageSize(x: Int, y: Int, w: Int, h: Int): EditorShowState {
        // Stored in absolute coordinates. The clip methods shift their results to the origin.
        stageRect.set(x, y, x + w, y + h)
        notifyChanged("EditorShowState.CHANGE_SIZE")
        return this
    }

    /**
     * Get the current layer scale, use this to get the actual layer scale
     *
     * @return the current layer scale
     */
    fun getCurrentLayerScale() = getSettings(LayerListSettings::class.java).selectedLayer?.layerScale ?: 1f

    fun setStageOverlap(pixel: Int) {
        stageOverlap = pixel
        notifyChanged("EditorShowState.STAGE_OVERLAP")
    }

    fun setScale(scale: Float, sourcePos: FloatArray?, destinationPos: FloatArray?) {
        animator?.cancel()

        this.scale = scale
        // When no canvas transformation exists yet, only the scale is stored.
        canvasTransformation?.setTransform(scale, 0f, false, sourcePos, destinationPos)
        notifyChanged("EditorShowState.TRANSFORMATION")
    }

    fun getCanvasTransformation(): Transformation {
        // The transformation is assigned before fitTransform runs, because the fit ends in
        // setScale, which only mutates an existing canvasTransformation.
        if (canvasTransformation == null) {
            canvasTransformation = Transformation.obtainPermanent()
            canvasTransformation?.reset()
            fitTransform(transformSettings)
        }
        // The result is the transform settings' transformation followed by the canvas
        // transformation. The caller recycles it, as getCropRectInCanvas does.
        return transformSettings.getTransformation().apply {
            postConcat(canvasTransformation)
        }
    }

    val canvasTransformationCopy: Transformation
        get() {
            if (canvasTransformation == null) {
                canvasTransformation = Transformation.obtainPermanent()
                fitTransform(transformSettings)
            }
            return Transformation.obtain(canvasTransformation)
        }

    fun transformRectWithCanvas(matrix: Transformation?, rect: FloatRect?): FloatRect {
        val transformSettings = getSettings(TransformSettings::class.java)
        return transformSettings.transformRect(rect!!, matrix!!)
    }

    fun getScale(): Float = scale

    private val loadState get() = loadStateLazy.value

    /**
     * The overlap is compared in stage coordinates before the rect is moved to the origin. For
     * example, a stage of (0,100,1080,1900) with an overlap of 1500 gives (0,0,1080,1400).
     */
    fun clipRectToStage(rect: Rect): Rect {
        rect.set(stageRect)

        if (stageOverlap > 0) {
            rect.bottom = stageOverlap.coerceAtMost(stageRect.bottom)
        }

        rect.offsetTo(0, 0)
        return rect
    }

    fun clipQuadToStage(rect: FloatRect): FloatRect {
        rect.set(stageRect)
        if (stageOverlap > 0) {
            rect.bottom = stageOverlap.toFloat().coerceAtMost(stageRect.bottom.toFloat())
        }
        rect.offsetTo(0f, 0f)
        return rect
    }

    fun getRoxOperations(): Array<Class<out RoxOperation>> {
        return recursiveClassArrayLoad(ImglyConstants.packageName, RoxOperation::class)
    }

    val stageWidth: Int
        get() {
            return stageRect.width()
        }
    val stageHeight: Int get() = stageRect.height()
}
