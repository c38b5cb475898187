/*
 * Presets a WeekdaySticker with black, the OpenSans font family and two transparent colors.
 */
package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context
import android.graphics.Color
import textdrawable.TextDrawable

class SmartWeekdaySticker1(context: Context) : WeekdaySticker(context, Color.BLACK, TextDrawable.FontFamily.OpenSans, Color.TRANSPARENT, Color.TRANSPARENT)
