/*
 * Shows the full name of the current weekday, for example "Monday" in an English locale, as boxed
 * text drawn with the given colours and font. A new Date is formatted on each call, so the name
 * matches the day of the call.
 */
package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context
import android.graphics.Color
import androidx.annotation.ColorInt
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import textdrawable.BoxedTextDrawable
import textdrawable.TextDrawable
import textdrawable.TextDrawable.FontFamily

open class WeekdaySticker constructor(context: Context, color: Int, fontFamily: FontFamily = TextDrawable.FontFamily.OpenSans, @ColorInt boxColor: Int = Color.TRANSPARENT, @ColorInt outlineColor: Int = Color.TRANSPARENT) : BoxedTextDrawable(context, color, fontFamily, outlineColor = outlineColor, boxColor = boxColor) {
    override fun generateText() = SimpleDateFormat("EEEE", Locale.getDefault()).format(Date())
}
