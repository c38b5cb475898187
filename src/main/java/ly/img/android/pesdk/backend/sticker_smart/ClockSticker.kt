/*
 * Draws a fixed analog clock face showing the hour and minute read once when the sticker is built.
 * The constructor builds three paints and captures the time. Each draw then rotates two upright
 * hand tips about the centre, joins them into one path, and paints fill, outline and hands in that
 * order, so the hands sit on top. The time is never read again after construction.
 */
package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import java.util.Calendar
import textdrawable.TextDrawable
import geometry.TransformMatrix
import app.videoclip.ImageSize

open class ClockSticker(context: Context, handColor: Int, fillColor: Int, outlineColor: Int) : TextDrawable(context) {

    private val outlinePaint: Paint
    private val fillPaint: Paint
    private val handPaint: Paint
    private val hour: Int
    private val minute: Int
    /**
     * Calendar.HOUR is on the 12-hour dial (0 to 11), so 15:00 and 3:00 both give 3.
     */
    private val calendar = Calendar.getInstance()

    init {
        outlinePaint = Paint().apply {
            isAntiAlias = true
            color = outlineColor
            style = Paint.Style.STROKE
            strokeWidth = OUTLINE_WIDTH
        }

        fillPaint = Paint().apply {
            isAntiAlias = true
            color = fillColor
            style = Paint.Style.FILL
        }

        handPaint = Paint().apply {
            isAntiAlias = true
            color = handColor
            style = Paint.Style.STROKE
            strokeWidth = LINE_WIDTH
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.BEVEL
        }

        hour = calendar.get(Calendar.HOUR)
        minute = calendar.get(Calendar.MINUTE)
    }

    /**
     * The outline is centred on RADIUS, so its outer edge is 492 + 40 / 2 = 512 from the centre
     * and meets the edge of this 1024 square exactly.
     */
    override fun calculateSize() = ImageSize(1024, 1024)

    override fun draw(canvas: Canvas) {
        // Both tips start straight above the centre, at the 12 o'clock position, before they are
        // rotated.
        val hourEnd = floatArrayOf(CENTER_X, CENTER_Y - HOUR_LINE_LENGTH)
        val minuteEnd = floatArrayOf(CENTER_X, CENTER_Y - MINUTE_LINE_LENGTH)

        TransformMatrix.obtain().apply {
            // Each hour is 30 degrees and the minutes are ignored, so at 3:45 this hand points
            // exactly at 3 (90 degrees).
            setRotate(hour.toFloat() * 360f / 12f, CENTER_X, CENTER_Y)
            mapPoints(hourEnd)
            recycle()
        }

        TransformMatrix.obtain().apply {
            // Each minute is 6 degrees, so 15 minutes gives 90 degrees.
            setRotate(minute.toFloat() * 360f / 60f, CENTER_X, CENTER_Y)
            mapPoints(minuteEnd)
            recycle()
        }

        // Running from the hour tip through the centre to the minute tip lets a single stroke draw
        // both hands. The bevel join shapes the corner at the centre and the round caps shape the
        // tips.
        val path = Path().apply {
            moveTo(hourEnd[0], hourEnd[1])
            lineTo(CENTER_X, CENTER_Y)
            lineTo(minuteEnd[0], minuteEnd[1])
        }
        canvas.drawCircle(CENTER_X, CENTER_Y, RADIUS, fillPaint)
        canvas.drawCircle(CENTER_X, CENTER_Y, RADIUS, outlinePaint)
        canvas.drawPath(path, handPaint)
    }

    private companion object {
        const val CENTER_X = 512f
        const val CENTER_Y = 512f
        const val RADIUS = 492f
        const val LINE_WIDTH = 60f
        const val OUTLINE_WIDTH = 40f
        const val HOUR_LINE_LENGTH = 265f
        const val MINUTE_LINE_LENGTH = 355f
    }
}
