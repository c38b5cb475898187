package ly.img.android.pesdk.utils

import android.view.MotionEvent
import android.view.ViewConfiguration
import geometry.ObjectPool
import geometry.TransformMatrix
import ly.img.android.AppContext
import kotlin.math.hypot

/**
 * A touch event of the editor's preview in the coordinates of its canvas: the [MotionEvent]'s
 * pointers mapped by a matrix (the inverse of the canvas transformation), together with the same
 * event on the screen ([screenEvent]). Pooled: [from] gives one, [recycle] gives it back.
 *
 * It also tells the gesture that the event is part of. A gesture starts again whenever a pointer
 * comes or goes ([isActionDown]); [obtainTransformDifference] measures how its pointers moved since.
 * A single pointer that goes up again near where it went down, before a long press, is a tap
 * ([isLayerTouch], on the up); a tap near the one before, within the double tap time, is a double
 * tap ([isDoubleTap], on its down).
 */
class LayerCanvas private constructor() {
    private val positions = FloatArray(MAX_POINTERS * 2)

    /** The pointers on the canvas (or the screen), those leaving it with this event excluded. */
    var pointerCount = 0
        private set

    /** The MotionEvent's masked action. */
    var action = MotionEvent.ACTION_CANCEL
        private set

    /** True where a gesture starts: a first pointer went down, or one came or went. */
    val isActionDown: Boolean
        get() = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP

    /** True where the gesture ends: the last pointer went up, or it was cancelled. */
    val isActionUp: Boolean
        get() = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL

    var isLayerTouch = false
        private set
    var isDoubleTap = false
        private set

    /** The same event on the screen; the screen event is its own. */
    lateinit var screenEvent: LayerCanvas
        private set

    private val start = Gesture()

    /** Where pointer [index] is, as x, y. */
    fun getPosition(index: Int) = floatArrayOf(positions[index * 2], positions[index * 2 + 1])

    /**
     * How the pointers moved since the gesture started: the move of their centre, and for two
     * pointers the change of their distance ([TransformDifference.scale], 1 when it did not change).
     */
    fun obtainTransformDifference(): TransformDifference = differencePool.obtain().also {
        val current = Gesture().apply { set(positions, pointerCount) }
        it.deltaX = current.x - start.x
        it.deltaY = current.y - start.y
        it.scale = if (start.span > 0 && current.span > 0) current.span / start.span else 1f
        it.startX = start.x
        it.startY = start.y
        it.currentX = current.x
        it.currentY = current.y
        val center = fixedCenter
        if (center != null && pointerCount == 1) {
            it.distanceDelta = hypot(current.x - center[0], current.y - center[1]) - hypot(start.x - center[0], start.y - center[1])
            it.angleDelta = angleDifference(PointUtils.angle(center[0], center[1], current.x, current.y), PointUtils.angle(center[0], center[1], start.x, start.y))
        } else {
            it.distanceDelta = current.span - start.span
            it.angleDelta = if (pointerCount > 1) angleDifference(current.angle, start.angle) else 0f
        }
    }

    private var fixedCenter: FloatArray? = null

    /** Lets [obtainTransformDifference] measure a one pointer gesture's turn and reach about ([x], [y]). */
    fun setFixedCenterPoint(x: Float, y: Float) {
        fixedCenter = floatArrayOf(x, y)
    }

    fun recycle() {
        if (screenEvent !== this) screenEvent.recycle()
        pool.recycle(this)
    }

    private fun set(event: MotionEvent, matrix: TransformMatrix?, gesture: Gesture) {
        action = event.actionMasked
        fixedCenter = null
        isLayerTouch = false
        isDoubleTap = false
        val leaving = if (action == MotionEvent.ACTION_POINTER_UP) event.actionIndex else -1
        pointerCount = 0
        for (index in 0 until minOf(event.pointerCount, MAX_POINTERS)) {
            if (index == leaving) continue
            positions[pointerCount * 2] = event.getX(index)
            positions[pointerCount * 2 + 1] = event.getY(index)
            pointerCount++
        }
        matrix?.mapPoints(positions, 0, positions, 0, pointerCount)
        if (isActionDown) gesture.set(positions, pointerCount)
        start.set(gesture)
    }

    /** The centre of a gesture's pointers and the distance of the first two. */
    private class Gesture {
        var x = 0f
        var y = 0f
        var span = 0f
        var angle = 0f

        fun set(points: FloatArray, count: Int) {
            x = (0 until count).sumOf { points[it * 2].toDouble() }.toFloat() / count.coerceAtLeast(1)
            y = (0 until count).sumOf { points[it * 2 + 1].toDouble() }.toFloat() / count.coerceAtLeast(1)
            span = if (count > 1) hypot(points[2] - points[0], points[3] - points[1]) else 0f
            angle = if (count > 1) PointUtils.angle(points[0], points[1], points[2], points[3]) else 0f
        }

        fun set(other: Gesture) {
            x = other.x
            y = other.y
            span = other.span
            angle = other.angle
        }
    }

    /**
     * The change of a gesture: [deltaX], [deltaY] the move, [scale] the scale, [distanceDelta] the
     * change of the reach (the distance of two pointers, or of one from the fixed centre),
     * [angleDelta] the turn in degrees; [startX], [startY] where it started and [currentX],
     * [currentY] where it is.
     */
    class TransformDifference {
        var deltaX = 0f
        var deltaY = 0f
        var scale = 1f
        var distanceDelta = 0f
        var angleDelta = 0f
        var startX = 0f
        var startY = 0f
        var currentX = 0f
        var currentY = 0f

        fun recycle() = differencePool.recycle(this)
    }

    companion object {
        private const val MAX_POINTERS = 10

        /** [a] - [b] in degrees, between -180 and 180. */
        private fun angleDifference(a: Float, b: Float) = ((a - b) % 360 + 540) % 360 - 180

        private val pool = ObjectPool(20) { LayerCanvas() }
        private val differencePool = ObjectPool(20) { TransformDifference() }

        /** Where the gesture started, on the canvas and on the screen. */
        private val canvasStart = Gesture()
        private val screenStart = Gesture()

        private var downTime = 0L
        private val downPosition = FloatArray(2)
        private var moved = false
        private var morePointers = false
        private var lastTapTime: Long? = null
        private val lastTapPosition = FloatArray(2)

        /** [event] on the canvas that [matrix] maps the screen to, and on the screen. */
        @JvmStatic
        @Synchronized
        fun from(event: MotionEvent, matrix: TransformMatrix): LayerCanvas {
            val screen = pool.obtain().apply {
                set(event, null, screenStart)
                screenEvent = this
            }
            val canvas = pool.obtain().apply {
                set(event, matrix, canvasStart)
                screenEvent = screen
            }
            val configuration = ViewConfiguration.get(AppContext.context)
            val slop = configuration.scaledTouchSlop
            val x = event.getX(0)
            val y = event.getY(0)
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    downTime = event.eventTime
                    downPosition[0] = x
                    downPosition[1] = y
                    moved = false
                    morePointers = false
                    canvas.isDoubleTap = lastTapTime.let { it != null && event.eventTime - it <= ViewConfiguration.getDoubleTapTimeout() } &&
                        hypot(x - lastTapPosition[0], y - lastTapPosition[1]) <= configuration.scaledDoubleTapSlop
                    if (canvas.isDoubleTap) lastTapTime = null
                }
                MotionEvent.ACTION_POINTER_DOWN -> morePointers = true
                MotionEvent.ACTION_MOVE -> moved = moved || hypot(x - downPosition[0], y - downPosition[1]) > slop
                MotionEvent.ACTION_UP -> if (!moved && !morePointers && event.eventTime - downTime < ViewConfiguration.getLongPressTimeout()) {
                    canvas.isLayerTouch = true
                    lastTapTime = event.eventTime
                    lastTapPosition[0] = x
                    lastTapPosition[1] = y
                }
            }
            screen.isLayerTouch = canvas.isLayerTouch
            screen.isDoubleTap = canvas.isDoubleTap
            return canvas
        }
    }
}
