/*
 * Turns a chunk's points into a smooth Android Path and stamps the brush along it at fixed
 * distance steps, either onto a Canvas through BrushStamp or as one batch of points drawn by GL
 * programs. setChunk must run first: it binds the chunk and context, and it resets the path when
 * the chunk instance changes. Each draw call first extends the path with any new points. It then
 * walks the path from the caller's start distance and returns where the next stamp would fall, so
 * repeated calls keep even spacing as the chunk grows. initGl creates the GL objects that
 * renderToGl and getGlChunk use.
 */
package brush.render

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrixColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import ly.img.android.opengl.canvas.GlPoints
import ly.img.android.opengl.programs.GlProgram
import ly.img.android.pesdk.utils.PointList
import ly.img.android.pesdk.utils.RelativeContext
import brush.painting.Chunk
import ly.img.android.opengl.programs.GlChunkRenderer
import ly.img.android.opengl.textures.GlTexture

class BrushPathRenderer() {

    private var chunk: Chunk? = null
    /**
     * Buffer that getPointAt fills and returns, so each sampled position overwrites the previous
     * one.
     */
    private var position = floatArrayOf(0f, 0f)
    private var brushStamp: BrushStamp? = null
    private var relativeContext: RelativeContext? = null
    /**
     * Index of the next chunk point to append to the path; 0 means the path has no moveTo yet.
     */
    private var pointIndex = 0
    private var tangent = floatArrayOf(0f, 0f)
    private val path = Path()
    private val pathMeasure = PathMeasure()
    private val polyline = PointList()
    private var glChunk: GlChunkRenderer? = null
    private var glPath: GlPoints? = null

    /**
     * Four separate buffers, so the previous, current, next and reference points read in one
     * spline step each have their own storage.
     */
    private val scratch0 = floatArrayOf(0f, 0f)
    private val scratch1 = floatArrayOf(0f, 0f)
    private val scratch2 = floatArrayOf(0f, 0f)
    private val scratch3 = floatArrayOf(0f, 0f)

    constructor(chunk: Chunk, relativeContext: RelativeContext) : this() {
        setChunk(chunk, relativeContext)
    }

    fun initGl() {
        glPath = GlPoints()
        glChunk = GlChunkRenderer()
    }

    /**
     * PathMeasure pins the distance to 0..length, so a distance past the end yields the last
     * point.
     */
    private fun getPointAt(distance: Float): FloatArray {
        pathMeasure.getPosTan(distance, position, tangent)
        return position
    }

    private fun getLength() = pathMeasure.length

    // Appends the chunk's points not yet in the path as a smooth cubic spline.
    @Synchronized
    private fun buildPath() {
        val currentContext = relativeContext
                ?: throw RuntimeException("call setChunk(...) before use")
        val currentChunk = chunk
                ?: throw RuntimeException("call setChunk(...) before use")

        val lastPointIndex = currentChunk.points.pointCount - 1

        // The first point only starts the path with moveTo; later calls skip this because
        // pointIndex has already advanced.
        if (pointIndex == 0) {
            val point = currentContext.toAbsolute(currentChunk.points.getPoint(pointIndex, scratch0))

            path.moveTo(point[0], point[1])
            pointIndex++
        }

        while (pointIndex <= lastPointIndex) {
            val pointNext = currentContext.toAbsolute(currentChunk.points.getPoint(pointIndex, scratch2))
            val pointCurrent = currentContext.toAbsolute(currentChunk.points.getPoint(pointIndex - 1, scratch1))
            // At either end the missing neighbour is replaced by the endpoint itself, so the first
            // segment leaves along the current-to-next chord and the last arrives along it.
            val pointRef = if (pointIndex == lastPointIndex) pointNext
            else currentContext.toAbsolute(currentChunk.points.getPoint(pointIndex + 1, scratch3))

            val pointPrev = if (pointIndex == 1) pointCurrent
            else currentContext.toAbsolute(currentChunk.points.getPoint(pointIndex - 2, scratch0))


            // Each control point is its endpoint moved by a third of the chord between that
            // endpoint's neighbours: with prev (0,0), current (3,0), next (6,3) and ref (9,3), the
            // right control is (5,1) and the left control is (4,2).
            val controlRightX = pointCurrent[0] + (pointNext[0] - pointPrev[0]) / 3f
            val controlRightY = pointCurrent[1] + (pointNext[1] - pointPrev[1]) / 3f

            val controlLeftX = pointNext[0] - (pointRef[0] - pointCurrent[0]) / 3f
            val controlLeftY = pointNext[1] - (pointRef[1] - pointCurrent[1]) / 3f

            path.cubicTo(
                    controlRightX, controlRightY,
                    controlLeftX, controlLeftY,
                    pointNext[0], pointNext[1]
            )

            pointIndex++
        }

        // Re-measures the whole accumulated path, so distances count from the chunk's first point
        // and not from the newly appended segment.
        pathMeasure.setPath(path, false)
    }

    /**
     * Example: length 25, step 10 and start 0 stamp at 0, 10 and 20 and return 30, from which the
     * next call resumes after more points arrive.
     */
    @Synchronized
    fun drawOnCanvas(canvas: Canvas, startDistancePosition: Float): Float {
        var distancePosition = startDistancePosition
        buildPath()
        val length = getLength()

        val currentContext = relativeContext
                ?: throw RuntimeException("call setChunk(...) before use")
        val brushStamp = brushStamp
                ?: throw RuntimeException("call setChunk(...) before use")
        val currentChunk = chunk
                ?: throw RuntimeException("call setChunk(...) before use")

        // The lower bound is the relative size of one absolute unit, so the absolute step is never
        // below about one and a zero stepSize cannot stall the loop.
        val stepSize = currentChunk.brush.stepSize.coerceAtLeast(currentContext.toRelativeSize(1.0))
        val step = currentContext.toAbsoluteSize(stepSize).toFloat()

        while (distancePosition < length) {
            position = getPointAt(distancePosition)
            // Positions are converted back to relative coordinates because BrushStamp.draw takes
            // relative input.
            brushStamp.draw(canvas, currentContext.toRelativeX(position[0]), currentContext.toRelativeY(position[1]))
            distancePosition += step
        }

        // Drops the measure's reference to the path; buildPath sets it again on the next call.
        pathMeasure.setPath(null, false)
        return distancePosition
    }

    /**
     * Walks the path like drawOnCanvas but collects positions into polyline for one GL draw;
     * limit[0] is a point budget that each collected point spends.
     */
    @Synchronized
    fun renderToGl(matrix: Matrix, startDistancePosition: Float, limit: IntArray): Float {
        var distancePosition = startDistancePosition
        buildPath()

        val currentContext = relativeContext
                ?: throw RuntimeException("call setChunk(...) before use")
        val brushStamp = brushStamp
                ?: throw RuntimeException("call setChunk(...) before use")
        val currentChunk = chunk
                ?: throw RuntimeException("call setChunk(...) before use")

        brushStamp.setupForGlIfNeeded()
        val length = getLength()

        val stepSize = currentChunk.brush.stepSize.coerceAtLeast(currentContext.toRelativeSize(1.0))
        val step = currentContext.toAbsoluteSize(stepSize)


        polyline.clear()
        // A finished chunk shorter than one step that has not been stamped yet would yield no
        // point, so its first point, already relative, is added SHIFT (10) times and the distance
        // moves one step, leaving a single mark.
        if (currentChunk.isFinished() && length < step && distancePosition < step && currentChunk.points.floatCount > 0) {
            position = currentChunk.points.getPoint(0)

            repeat(SHIFT) {
                polyline.add(position)
            }
            distancePosition += step.toFloat()
        } else {
            // The post-decrement tests the budget before spending it: with limit 2, length 25 and
            // step 10, points at 0 and 10 are kept, and the loop stops with limit[0] at -1 and
            // distance 20.
            while (distancePosition < length && limit[0]-- > 0) {
                position = getPointAt(distancePosition)
                polyline.add(currentContext.toRelative(position))
                distancePosition += step.toFloat()
            }
        }

        if (distancePosition < length) {
            // signal that the path was not fully drawn
            limit[0] = -1
        }

        // Relative points are transformed by the caller's matrix before they are uploaded.
        polyline.mapPoints(matrix)

        if (polyline.pointCount() > 0) {
            // Without initGl, glPath is null and nothing is drawn, although the returned distance
            // still advances.
            glPath?.let { glPath ->
                glPath.setPoints(polyline)
                glPath.begin(brushStamp.getGlStamp())
                glPath.draw()
                glPath.end()
            }
        }

        pathMeasure.setPath(null, false)
        return distancePosition
    }

    /**
     * The colour is premultiplied by alpha: alpha 128 with red 255 gives red 0.502 and alpha
     * 0.502.
     */
    fun getGlChunk(chunkTexture: GlTexture): GlProgram {
        val glLine = glChunk
                ?: throw RuntimeException("call setupForGl()")
        glLine.use()
        glLine.setTexture(chunkTexture)

        val currentChunk = chunk
                ?: throw RuntimeException("call setChunk(...) before use")
        val brush = currentChunk.brush

        val fraction = Color.alpha(brush.color) / 255f
        glLine.setColor(
                Color.red(brush.color) * fraction / 255f,
                Color.green(brush.color) * fraction / 255f,
                Color.blue(brush.color) * fraction / 255f,
                Color.alpha(brush.color) / 255f
        )

        return glLine
    }

    /**
     * The matrix ignores the source RGB and emits the brush RGB while keeping the source alpha,
     * and the paint alpha then scales by the brush alpha; without a chunk the colour is white.
     */
    fun createColorPaint(): Paint {
        val color = chunk?.brush?.color
                ?: Color.WHITE
        return Paint(Paint.ANTI_ALIAS_FLAG).apply {
            colorFilter = ColorMatrixColorFilter(floatArrayOf(
                    0f, 0f, 0f, 0f, Color.red(color).toFloat(),
                    0f, 0f, 0f, 0f, Color.green(color).toFloat(),
                    0f, 0f, 0f, 0f, Color.blue(color).toFloat(),
                    0f, 0f, 0f, 1f, 0f
            ))
            alpha = Color.alpha(color)
        }
    }

    /**
     * The context is always replaced, but the path, point index and stamp reset only for a
     * different chunk instance, so passing the same chunk again keeps the path already built.
     */
    fun setChunk(chunk: Chunk, relativeContext: RelativeContext) {
        this.relativeContext = relativeContext
        if (chunk !== this.chunk) {
            this.chunk = chunk
            path.reset()
            brushStamp = BrushStamp(chunk.brush, relativeContext)
            pointIndex = 0
        }
    }

    private companion object {
        const val SHIFT = 10
    }
}
