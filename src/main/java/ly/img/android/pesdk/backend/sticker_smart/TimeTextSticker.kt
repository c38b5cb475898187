/*
 * Shows the time as large "HH:mm" text, using the 12- or 24-hour form that the device is set to,
 * with a smaller lowercase am/pm marker in the bottom-right corner when the 12-hour form is used.
 * Every text is formatted once from a single Date taken at construction, so the sticker never
 * advances. The parent draws the main text, and drawMarker then adds the marker within the space
 * that getBottomInset reserves.
 */
package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.text.TextPaint
import android.text.format.DateFormat
import androidx.annotation.ColorInt
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import geometry.FloatRect
import textdrawable.BoxedTextDrawable
import textdrawable.TextDrawable
import textdrawable.TextDrawable.FontFamily

open class TimeTextSticker constructor(context: Context, amPmColor: Int, color: Int,
                                       fontFamily: FontFamily = TextDrawable.FontFamily.OpenSans,
                                       @ColorInt boxColor: Int = Color.TRANSPARENT, @ColorInt outlineColor: Int = Color.TRANSPARENT) : BoxedTextDrawable(context, color, fontFamily, outlineColor = outlineColor, boxColor = boxColor) {

    private val date = Date()
    private val locale = Locale.getDefault()
    private val timeTextSize = 330f
    /**
     * This is declared before every field that reads it, because Kotlin runs property initializers
     * in the order they are written.
     */
    protected val showAmPm = !DateFormat.is24HourFormat(context)
    /**
     * "hh" gives 01 to 12 and "HH" gives 00 to 23, so 21:05 becomes "09" or "21".
     */
    protected val hourText = SimpleDateFormat(if (showAmPm) "hh" else "HH", locale).format(date)
    protected val minuteText = SimpleDateFormat("mm", locale).format(date)
    protected val amPmFont = if (showAmPm) getDrawableFont(FontFamily.OpenSans) else null
    /**
     * Gives an empty string in 24-hour mode, so nothing reads an am/pm value there.
     */
    protected val amPmText = if (showAmPm) SimpleDateFormat("a", locale).format(date).lowercase(locale) else ""
    protected val amPmTextSize = 100f

    /**
     * Null in 24-hour mode. drawMarker uses it only after checking showAmPm.
     */
    protected val amPmPaint by lazy {
        if (showAmPm) {
            TextPaint(basePaint).apply {
                this.textSize = amPmTextSize
                typeface = amPmFont!!.typeface
                this.color = amPmColor
            }
        } else null
    }

    protected val amPmBounds by lazy {
        val textBounds = amPmFont?.getTextBounds(amPmText, amPmTextSize)
        // An empty rectangle when there is no am/pm font, so later reads get a value.
        textBounds ?: FloatRect.obtainEmpty()
    }

    /**
     * Reads amPmBounds eagerly, so it must stay below amPmFont, amPmText and amPmTextSize. Moved
     * above them, it would read unset fields. With a marker 70 high, the inset is 120.
     */
    private val amPmOffset = if (showAmPm) 50 + amPmBounds.height() else 0f

    override val textSize get() = timeTextSize

    override fun generateText(): String {
        // At 09:05 this gives "09:05".
        return hourText + ":" + minuteText
    }

    override fun getBottomInset() = amPmOffset

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        drawMarker(canvas)
    }

    /**
     * Does nothing in 24-hour mode. Otherwise it places the marker by subtracting the bounds'
     * right and bottom insets from the drawable's width and height, which puts it in the
     * bottom-right corner.
     */
    fun drawMarker(canvas: Canvas) {
        if (showAmPm) {
            val bounds = amPmBounds
            canvas.drawText(amPmText, size.width - bounds.rightInset, size.height - bounds.bottomInset, amPmPaint!!)
        }
    }
}
