/*
 * Shows today's date in the device locale's long date style, for example "January 5, 2024" in US
 * English, as boxed text. Callers can set the colours and font.
 */
package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context
import android.graphics.Color
import androidx.annotation.ColorInt
import java.text.DateFormat
import java.util.Date
import textdrawable.BoxedTextDrawable
import textdrawable.TextDrawable
import textdrawable.TextDrawable.FontFamily

open class DateSticker constructor(context: Context, color: Int,
                                   fontFamily: FontFamily = TextDrawable.FontFamily.OpenSans,
                                   @ColorInt boxColor: Int = Color.TRANSPARENT,
                                   @ColorInt outlineColor: Int = Color.TRANSPARENT) : BoxedTextDrawable(context, color, fontFamily, outlineColor = outlineColor, boxColor = boxColor) {
    private val dateTextSize = 152f
    /**
     * Space between the text and the box edge.
     */
    override val padding = 38f

    /**
     * The text size is the 152 held in dateTextSize.
     */
    override val textSize get() = dateTextSize

    override fun generateText(): String {
        // A new Date is formatted on each call, so the text shows the date at the time of the
        // call.
        return DateFormat.getDateInstance(DateFormat.LONG).format(Date())
    }
}
