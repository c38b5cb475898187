/*
 * Draws the on-image handles for the focus blur (a circle for radial, two parallel lines for
 * mirrored, one line for linear) and turns touch gestures into new focus settings. On a gesture's
 * first down event, onMotionEvent loads the stored FocusSettings into focusState and picks a touch
 * zone with getTouchZone. On each later event it copies those start values into editState, applies
 * the gesture delta for that zone, and writes the result back with setFocusArea. draw reloads the
 * settings into editState and paints them with an alpha taken from animationProgress, which the
 * animator fades from 1 to 0 after a delay. Both vectors need updateBounds before their
 * destination values are read, and matrix and destRect are scratch objects reused by every helper.
 */
package editor.layer

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent
import geometry.FloatRect
import geometry.TransformMatrix
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import ly.img.android.AppContext
import ly.img.android.pesdk.backend.layer.base.EditorShowLayer
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.FocusSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.drawableToBitmap
import ly.img.android.pesdk.utils.LayerCanvas
import ly.img.android.pesdk.utils.TransformedVector
import ly.img.android.pesdk.utils.MathUtils
import ly.img.android.pesdk.utils.PointUtils
import numeric.NumberUtil
import resources.FocusDrawables
import app.util.minFloat

/**
 * Overlay layer for the focus blur: it reacts to motion events and drawing, but its onTouch and
 * onEventConsumed both return false and its onEvent does nothing.
 */
open class FocusLayer(stateHandler: StateHandler) : EditorShowLayer(stateHandler) {
    companion object {
        /**
         * draw and onMotionEvent return at once for any other blur type, so NO_FOCUS and GAUSSIAN
         * show no handles and ignore gestures.
         */
        private val supportedModes = arrayListOf(
            FocusSettings.BlurType.LINEAR,
            FocusSettings.BlurType.MIRRORED,
            FocusSettings.BlurType.RADIAL,
        )
        /**
         * Read only when an instance builds its animator, so a change affects layers created
         * afterwards, not existing ones.
         */
        @JvmField
        var startDelayMs = 2000L
        @JvmField
        var durationMs = 500L
        /**
         * Hit tolerance in density units; multiplied by density, e.g. 24 × 2 gives a 48 px band
         * around each handle.
         */
        @JvmField
        var touchRadiusFactor = 24.0f
    }

    /**
     * Handle opacity from 0 to 1; it starts at 0, so nothing is drawn until startFocusAnimation
     * sets it to 1.
     */
    private var animationProgress = 0.0f
    /**
     * Runs 1 → 0, so a started animation holds the handles fully visible for the start delay and
     * then fades them out over the duration.
     */
    private val animator =
        ValueAnimator.ofFloat(1f, 0f).apply {
            duration = durationMs
            startDelay = startDelayMs
            addUpdateListener {
                onAnimatorUpdate(it)
            }
        }
    /**
     * Shared by the oval, lines and bitmaps; draw overwrites its alpha on every frame, so only the
     * white colour part of this value lasts.
     */
    private val strokePaint = Paint().apply {
        style = Paint.Style.STROKE
        color = 0x60FFFFFF
        isAntiAlias = true
        isFilterBitmap = true
    }
    /**
     * Scratch rectangle for the radial oval; onMotionEvent declares its own local bounds that
     * hides this one.
     */
    private val bounds = RectF()

    private var touchZone = TouchZone.NONE

    private val focusSettings: FocusSettings = stateHandler.getStateModel(FocusSettings::class.java)
    private val centerBitmap = AppContext.getAppResources().drawableToBitmap(FocusDrawables.centerHandle)
    private val arrowBitmap = AppContext.getAppResources().drawableToBitmap(FocusDrawables.arrow)
    /**
     * Scratch matrix reset by drawCenterHandle, drawArrow and rotatePoints before each use, so
     * none of them can rely on a previous value.
     */
    private val matrix = TransformMatrix.permanent()
    private val destRect = RectF()

    /**
     * Gives both vectors the current transformation and image rect size; their destination
     * (screen) values depend on this, so callers run it before reading them.
     */
    private fun updateBounds() {
        val uiImageRect = showState.getImageRect()
        focusState.setTransformationWithIntSize(
            transformation,
            uiImageRect.width(),
            uiImageRect.height()
        )
        editState.setTransformationWithIntSize(
            transformation,
            uiImageRect.width(),
            uiImageRect.height()
        )
    }

    /**
     * Rotates the canvas about the centre and draws the handle bitmap centred there, each
     * half-extent capped at radius, e.g. a 64 px wide bitmap with radius 20 is drawn 40 px wide.
     * save/restore keeps the rotation from affecting later drawing.
     */
    private fun drawCenterHandle(
        canvas: Canvas,
        centerX: Float,
        centerY: Float,
        rotation: Float,
        radius: Float
    ) {
        canvas.save()
        matrix.reset()
        matrix.setRotate(
            rotation,
            centerX,
            centerY
        )
        canvas.concat(matrix)
        val bitmapHalfWidth = minFloat(
            centerBitmap.width / 2f,
            radius
        )
        val bitmapHalfHeight = minFloat(
            centerBitmap.height / 2f,
            radius
        )
        destRect.set(
            centerX - bitmapHalfWidth,
            centerY - bitmapHalfHeight,
            centerX + bitmapHalfWidth,
            centerY + bitmapHalfHeight
        )
        canvas.drawBitmap(
            centerBitmap,
            null,
            destRect,
            strokePaint
        )

        canvas.restore()
    }


    /**
     * Draws the arrow bitmap offset above the centre in the rotated frame; calling it again with
     * rotation + 180 puts it on the opposite side. With offset 100 and a 30 px bitmap, BOTTOM
     * spans y-130..y-100 (bottom edge at the offset) and CENTER spans y-115..y-85 (middle at the
     * offset).
     */
    private fun drawArrow(
        canvas: Canvas,
        centerX: Float,
        centerY: Float,
        rotation: Float,
        offset: Float,
        align: ArrowAlign
    ) {
        canvas.save()
        matrix.reset()
        matrix.setRotate(
            rotation,
            centerX,
            centerY
        )
        canvas.concat(matrix)

        when (align) {
            ArrowAlign.BOTTOM -> destRect.set(
                centerX - arrowBitmap.width / 2f,
                centerY - arrowBitmap.height - offset,
                centerX + arrowBitmap.width / 2f,
                centerY - offset
            )

            ArrowAlign.CENTER -> destRect.set(
                centerX - arrowBitmap.width / 2f,
                centerY - arrowBitmap.height / 2f - offset,
                centerX + arrowBitmap.width / 2f,
                centerY + arrowBitmap.height / 2f - offset
            )
        }

        canvas.drawBitmap(
            arrowBitmap,
            null,
            destRect,
            strokePaint
        )

        canvas.restore()
    }

    private fun onAnimatorUpdate(anim: ValueAnimator) {
        // A non-Float value counts as 0, which makes draw() skip drawing.
        animationProgress = (anim.animatedValue as? Float) ?: 0f
        refreshShowState()
    }

    /**
     * Holds the focus area as it was when the gesture began; it serves both as the start value for
     * each move and as the geometry for hit tests.
     */
    private val focusState = TransformedVector.obtain()

    /**
     * The state object to handle the interaction.
     */
    private val editState = TransformedVector.obtain()

    /**
     * Only RADIAL and MIRRORED can report an inner hit; every other type returns false.
     */
    protected fun isOnInnerRadius(screenTouchPos: FloatArray): Boolean =
        when (focusSettings.blurType) {
            FocusSettings.BlurType.RADIAL -> {
                // Matches near the circle edge on either side, e.g. with a radius of 100 and a
                // density of 2, distances 52 to 148 from the center count.
                val diff =
                    focusState.destinationRadiusRaw - PointUtils.distance(
                        screenTouchPos[0], screenTouchPos[1],
                        focusState.destinationX, focusState.destinationY
                    )
                abs(diff) <= touchRadiusFactor * density
            }

            FocusSettings.BlurType.MIRRORED -> {
                // Undoing the rotation makes the two mirrored lines horizontal at destinationY ±
                // destinationRadiusRaw, so the distance to each is a plain y difference.
                val pointOnAxis = rotatePoints(
                    focusState.destinationX, focusState.destinationY,
                    -focusState.destinationRotationRaw,
                    floatArrayOf(
                        screenTouchPos[0], screenTouchPos[1]
                    )
                )
                min(
                    abs(
                        pointOnAxis[1] - focusState.destinationY + focusState.destinationRadiusRaw
                    ),
                    abs(
                        pointOnAxis[1] - focusState.destinationY - focusState.destinationRadiusRaw
                    )
                ) <= touchRadiusFactor * density
            }

            FocusSettings.BlurType.LINEAR -> false
            FocusSettings.BlurType.NO_FOCUS -> false
            FocusSettings.BlurType.GAUSSIAN -> false
        }

    /**
     * Tests the arrow handles. For LINEAR only the first point counts, because linear draws just
     * one arrow; the other types accept either point.
     */
    protected fun isOnOuterRadius(touchPos: FloatArray): Boolean {
        // Handle points lie destinationWidthRaw above and below the center before rotation. These
        // are where draw() draws the arrows.
        val outer = rotatePoints(
            focusState.destinationX, focusState.destinationY,
            focusState.destinationRotationRaw,
            floatArrayOf(
                focusState.destinationX, focusState.destinationY - focusState.destinationWidthRaw,
                focusState.destinationX,
                focusState.destinationY + focusState.destinationWidthRaw,
            )
        )
        val distLeft = PointUtils.distance(
            touchPos[0], touchPos[1],
            outer[0], outer[1]
        )
        val fin = if (focusSettings.blurType != FocusSettings.BlurType.LINEAR) {
            val distRight = PointUtils.distance(
                touchPos[0], touchPos[1],
                outer[2], outer[3]
            )
            minFloat(distRight, distLeft)
        } else {
            distLeft
        }

        return fin <= touchRadiusFactor * density
    }

    /**
     * The passed rect is ignored; sizes come from showState each time updateBounds runs.
     */
    override fun setBounds(bounds: Rect) {
        refreshShowState()
    }

    /**
     * Moves, rotates and resizes the focus area by touch.
     */
    override fun onMotionEvent(event: LayerCanvas) {
        if (isVisible()) {
            if (focusSettings.blurType !in supportedModes) return
            // Down shows the handles at full opacity right away; up starts the delayed fade, so
            // the handles stay visible for the whole gesture.
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    startFocusAnimation(true)
                }

                MotionEvent.ACTION_UP -> {
                    startFocusAnimation(false)
                }
            }

            // Must come before focusState and editState are read below.
            updateBounds()

            val screenEvent = event.screenEvent
            if (event.isActionDown) {
                // Load the current focus settings at the start of the gesture.
                focusState.setSourceNormalized(
                    focusSettings.x,
                    focusSettings.y,
                    focusSettings.radius,
                    focusSettings.width,
                    focusSettings.rotation
                )

                if (event.pointerCount == 1) {
                    // One finger
                    val touchPos = screenEvent.getPosition(0)

                    touchZone = getTouchZone(touchPos)
                    // touchZone is only reassigned here, on a one-finger action down;
                    // later moves reuse it until then.
                    if (
                        (touchZone == TouchZone.INNER_RADIUS
                                && focusSettings.blurType == FocusSettings.BlurType.RADIAL)
                        || touchZone == TouchZone.OUTER_RADIUS
                    ) {
                        // For radial inner-ring drags and arrow drags, the focus centre is set as
                        // the gesture's fixed point, so the distance and angle deltas taken below
                        // refer to that centre.
                        screenEvent.setFixedCenterPoint(
                            focusState.destinationX, focusState.destinationY
                        )
                    }
                }
            } else {
                // Start from the values captured when the gesture began.
                editState.setSourceDetailed(
                    focusState.sourceX,
                    focusState.sourceY,
                    focusState.sourceRadiusRaw,
                    focusState.sourceWidthRaw,
                    focusState.sourceRotationRaw,
                )

                // Set again on each move event, with the same zone rule as on the down event.
                if (
                    (touchZone == TouchZone.INNER_RADIUS
                            && focusSettings.blurType == FocusSettings.BlurType.RADIAL)
                    || touchZone == TouchZone.OUTER_RADIUS
                ) {
                    screenEvent.setFixedCenterPoint(
                        focusState.destinationX,
                        focusState.destinationY
                    )
                }

                // Recycled at the end of this branch; it is not read after that.
                val transformDifference = screenEvent.obtainTransformDifference()

                // One arrow drag changes rotation and width together.
                if (touchZone == TouchZone.OUTER_RADIUS) {
                    editState.destinationRotationRaw = (
                        editState.destinationRotationRaw
                                + transformDifference.angleDelta
                    )

                    editState.destinationWidthRaw = (
                        editState.destinationWidthRaw
                                + transformDifference.distanceDelta
                    )

                    // LINEAR keeps the radius at half the width, e.g. a width of 200 gives 100.
                    if (focusSettings.blurType == FocusSettings.BlurType.LINEAR) {
                        editState.destinationRadiusRaw = (
                            editState.destinationWidthRaw / 2
                        )
                    }
                } else if (touchZone == TouchZone.INNER_RADIUS) {
                    // Radial changes the radius by the distance delta; mirrored works out its own
                    // delta along the line normal instead.
                    if (focusSettings.blurType == FocusSettings.BlurType.RADIAL) {
                        editState.destinationRadiusRaw = (
                            editState.destinationRadiusRaw
                                    + transformDifference.distanceDelta
                        )
                    } else if (focusSettings.blurType == FocusSettings.BlurType.MIRRORED) {
                        // Maps the gesture start and current points back into the unrotated frame;
                        // mirrorRotation adapts the angle to the view's mirroring.
                        val pointOnAxis = rotatePoints(
                            focusState.destinationX, focusState.destinationY,
                            transformation.mirrorRotation(-focusState.destinationRotationRaw),
                            floatArrayOf(
                                transformDifference.startX, transformDifference.startY,
                                transformDifference.currentX, transformDifference.currentY
                            )
                        )

                        // The mapped y values share a frame with the two mirrored lines. Which one
                        // counts as the start depends on its side of the center y, flipped when
                        // the image is flipped on the view, so yDiff takes the sign of that side.
                        val yAxis = if (pointOnAxis[3] < focusState.destinationY != transformation.isFlipped()) {
                            pointOnAxis[1]
                        } else {
                            pointOnAxis[3]
                        }

                        val yNow = if (pointOnAxis[3] < focusState.destinationY != transformation.isFlipped()) {
                            pointOnAxis[3]
                        } else {
                            pointOnAxis[1]
                        }
                        // Example with centre y 500 and no flip: start 600, current 620 gives
                        // yAxis 620, yNow 600, yDiff -20. Start 400, current 380 also gives -20,
                        // so the same drag distance on either side has the same effect.
                        val yDiff = yNow - yAxis
                        editState.destinationRadiusRaw = (
                            editState.destinationRadiusRaw
                                    + yDiff
                        )
                    }
                } else {
                    // Radius and width scale by the same factor, so a pinch keeps their ratio.
                    editState.translateDestination(
                        transformDifference.deltaX,
                        transformDifference.deltaY,
                    )
                    editState.destinationRotationRaw = (
                        editState.destinationRotationRaw
                                + transformDifference.angleDelta
                    )
                    editState.destinationRadiusRaw = (
                        editState.destinationRadiusRaw
                                * transformDifference.scale
                    )
                    editState.destinationWidthRaw = (
                        editState.destinationWidthRaw
                                * transformDifference.scale
                    )

                    // Clamp center to image bounds
                    val bounds = showState.transformRectWithCanvas(
                        transformation, FloatRect.obtain()
                    )
                    // Keeps the dragged centre inside the image rect mapped to the canvas.
                    val cX = MathUtils.clamp(
                        editState.destinationX,
                        bounds.left, bounds.right
                    )
                    val cY = MathUtils.clamp(
                        editState.destinationY,
                        bounds.top, bounds.bottom
                    )

                    // Example: bounds.right 1000 and destinationX 1030 give cX 1000 and dRX -30.
                    val dRX = cX - editState.destinationX
                    val dRY = cY - editState.destinationY
                    // Shifts focusState by the clamped amount, so the centre does not jump back on
                    // the next move.
                    if (dRX != 0f || dRY != 0f) {
                        // Then we also have to adjust the start value
                        focusState.setDestination(
                            focusState.destinationX + dRX,
                            focusState.destinationY + dRY
                        )
                    }

                    editState.setDestinationPosition(cX, cY)

                    // Returns the FloatRect obtained above.
                    bounds.recycle()
                }

                // Change the state object with the mapped values
                focusSettings.setFocusArea(
                    editState.normalizedSourceX,
                    editState.normalizedSourceY,
                    editState.sourceRotationRaw,
                    editState.normalizedSourceWidth,
                    editState.normalizedSourceRadiusRaw,
                )

                transformDifference.recycle()
            }
            // Runs on both the down path and the move path. Note that setFocusArea takes (x, y,
            // rotation, width, radius), while setSourceNormalized takes (x, y, radius, width,
            // rotation).
            refreshShowState()
        }
    }

    /**
     * Rotates the x,y pairs in points in place by angle around (pX, pY) and returns the same
     * array, so callers pass a fresh array each time.
     */
    @Synchronized
    protected fun rotatePoints(
        pX: Float,
        pY: Float,
        angle: Float,
        points: FloatArray,
    ): FloatArray {
        matrix.reset()
        matrix.setRotate(
            angle,
            pX,
            pY
        )
        matrix.mapPoints(
            points
        )
        return points
    }

    /**
     * Where drawArrow places the bitmap relative to its offset point.
     */
    protected enum class ArrowAlign {
        CENTER, BOTTOM
    }

    /**
     * The outer check runs first, so when a touch lies within both bands, the arrow handle wins.
     */
    protected fun getTouchZone(screenTouchPos: FloatArray): TouchZone = when {
        isOnOuterRadius(screenTouchPos) -> TouchZone.OUTER_RADIUS
        isOnInnerRadius(screenTouchPos) -> TouchZone.INNER_RADIUS
        else -> TouchZone.NONE
    }

    protected enum class TouchZone {
        NONE, INNER_RADIUS, OUTER_RADIUS
    }

    /**
     * Cancels any pending fade, so the handles stay fully visible until hideFocus or a touch up.
     */
    fun showFocus() {
        startFocusAnimation(true)
    }

    /**
     * With NO_FOCUS no fade is started; draw shows nothing for that type either way.
     */
    fun hideFocus() {
        if (focusSettings.blurType != FocusSettings.BlurType.NO_FOCUS) {
            startFocusAnimation(false)
        }
        refreshShowState()
    }

    fun refresh() {
        refreshShowState()
    }

    /**
     * Hiding also sets progress to 1 and restarts the animator. A repeated hide cancels the
     * running fade, so the full delay begins again, e.g. 2000 ms visible and then a 500 ms fade.
     */
    protected fun startFocusAnimation(show: Boolean) {
        if (show) {
            this.animator.cancel()
            this.animationProgress = 1.0f
        } else {
            this.animationProgress = 1.0f;

            this.animator.cancel()
            this.animator.start()
        }

        refreshShowState()
    }

    /**
     * Redraws from the stored settings, not from the gesture state, so it shows whatever
     * onMotionEvent last wrote.
     */
    override fun draw(canvas: Canvas) {
        if (!isVisible()) return
        if (focusSettings.blurType !in supportedModes) return

        updateBounds()

        editState.setSourceNormalized(
            focusSettings.x,
            focusSettings.y,
            focusSettings.radius,
            focusSettings.width,
            focusSettings.rotation
        )

        val x = editState.destinationX
        val y = editState.destinationY
        val rotation = editState.destinationRotationRaw
        val radius = editState.destinationRadiusRaw
        val width = editState.destinationWidthRaw

        // Returns after the state has been read, so a faded-out layer draws nothing.
        if (animationProgress <= 0f) {
            return;
        }

        strokePaint.apply {
            strokeWidth = 2f * density
            // Example: progress 0.5 gives alpha 64. The handle bitmaps get the same alpha, since
            // they share this paint.
            alpha = NumberUtil.roundToInt(128 * animationProgress)
        }

        when (focusSettings.blurType) {
            // A circle of the given radius, plus two arrows on opposite sides at a distance of
            // width from the centre.
            FocusSettings.BlurType.RADIAL -> {
                bounds.set(
                    x - radius,
                    y - radius,
                    x + radius,
                    y + radius
                )
                canvas.drawOval(
                    bounds,
                    strokePaint
                )
                drawCenterHandle(
                    canvas,
                    x,
                    y,
                    rotation,
                    radius
                )
                val arrowAlign = ArrowAlign.BOTTOM
                drawArrow(
                    canvas,
                    x,
                    y,
                    rotation,
                    width,
                    arrowAlign
                )
                drawArrow(
                    canvas,
                    x,
                    y,
                    rotation + 180,
                    width,
                    arrowAlign
                )
            }

            FocusSettings.BlurType.MIRRORED -> {
                // Half-length is five times the larger of viewBounds' width and height, so both ends
                // stay far out at any rotation.
                val diff = max(viewBounds.width(), viewBounds.height()) * 5f
                // Endpoints of two lines at y ± radius before rotation, stored as four x,y pairs.
                val focusPoints = floatArrayOf(
                    x - diff,
                    y - radius,
                    x + diff,
                    y - radius,
                    x - diff,
                    y + radius,
                    x + diff,
                    y + radius
                )
                val rotatedPoints = rotatePoints(
                    x,
                    y,
                    rotation,
                    focusPoints
                )

                canvas.drawLine(
                    rotatedPoints[0],
                    rotatedPoints[1],
                    rotatedPoints[2],
                    rotatedPoints[3],
                    strokePaint
                )
                canvas.drawLine(
                    rotatedPoints[4],
                    rotatedPoints[5],
                    rotatedPoints[6],
                    rotatedPoints[7],
                    strokePaint
                )

                drawCenterHandle(
                    canvas,
                    x,
                    y,
                    rotation,
                    radius
                )

                val arrowAlign = ArrowAlign.BOTTOM
                drawArrow(
                    canvas,
                    x,
                    y,
                    rotation,
                    width,
                    arrowAlign
                )
                drawArrow(
                    canvas,
                    x,
                    y,
                    rotation + 180,
                    width,
                    arrowAlign
                )
            }

            // One line through the centre, plus a single centred arrow at distance width; this
            // matches the one-point test in isOnOuterRadius.
            FocusSettings.BlurType.LINEAR -> {
                // Same far-reaching half-length as the mirrored lines.
                val diff = max(viewBounds.width(), viewBounds.height()) * 5f
                val focusPoints = floatArrayOf(
                    x - diff,
                    y,
                    x + diff,
                    y
                )

                val rotatedPoints = rotatePoints(
                    x, y, rotation, focusPoints
                )
                drawCenterHandle(
                    canvas,
                    x,
                    y,
                    rotation,
                    radius
                )
                canvas.drawLine(
                    rotatedPoints[0],
                    rotatedPoints[1],
                    rotatedPoints[2],
                    rotatedPoints[3],
                    strokePaint
                )

                drawArrow(
                    canvas,
                    x,
                    y,
                    rotation,
                    width,
                    ArrowAlign.CENTER
                )
            }

            else -> {}
        }
    }

    override fun isMovable(): Boolean = false

    /**
     * Matches equals: only an object whose class is exactly FocusLayer compares equal, and all
     * such objects share one hash.
     */
    override fun hashCode(): Int {
        return FocusLayer::class.java.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        return !(other == null) && FocusLayer::class.java == other.javaClass
    }

    /**
     * Attaching and detaching both request a refresh of the editor display.
     */
    override fun onAttachedToUI(stateHandler: StateHandler) {
        super.onAttachedToUI(stateHandler)
        refreshShowState()
    }

    override fun onDetachedFromUI(stateHandler: StateHandler) {
        super.onDetachedFromUI(stateHandler)
        refreshShowState()
    }

    override fun updateTransformation(editorShowState: EditorShowState) {
        super.updateTransformation(editorShowState)
    }

    /**
     * Returns false, so touch is not consumed here; gestures arrive through onMotionEvent.
     */
    override fun onTouch(event: LayerCanvas): Boolean = false

    override fun onEvent(event: LayerCanvas) {}

    override fun onEventConsumed(event: LayerCanvas): Boolean = false
}
