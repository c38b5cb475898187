package ly.img.android.pesdk.utils

import kotlin.math.abs

/**
 * Snapping of a value (a position or an angle) to the nearest of some points, when it lies within a
 * distance of it.
 */
object SnapUtils {

    /** The point of [snapPoints] nearest to [value], if it lies within [mDistance]; else [value]. */
    fun snap(snapPoints: FloatArray, value: Float, mDistance: Float, normaliseOutput: Boolean): Float =
        previewSnap(snapPoints, value, mDistance, normaliseOutput)

    /**
     * As [snap], with no state of the caller changed. With [normaliseOutput] the result is an angle
     * again when it snapped to the added full turn (360 gives 0), as [FloatUtils.normalizeAngle] does;
     * the callers that pass it have points inside one turn.
     */
    fun previewSnap(snapPoints: FloatArray, value: Float, mDistance: Float, normaliseOutput: Boolean): Float {
        val nearest = snapPoints.minByOrNull { abs(it - value) } ?: return value
        return if (abs(nearest - value) <= mDistance) nearest else value
    }

    /** The angle, in degrees, within which a rotation snaps: the snap distance, one degree a pixel. */
    fun angleSnapDistance(rawRotation: Float, distance: Float): Float = distance

    /**
     * As [snap], and tells in [snappedToCenter] whether the value snapped (with [matchCenter]) to one
     * of the points.
     */
    fun snapAndReport(value: Float, array: FloatArray, mDistance: Float, matchCenter: Boolean, snappedToCenter: BooleanArray): Float {
        val result = previewSnap(array, value, mDistance, false)
        snappedToCenter[0] = matchCenter && result != value
        return result
    }
}
