/*
 * Presets a WeekdaySticker with white, the OpenSans font family and two transparent colors.
 */
package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context
import android.graphics.Color
import textdrawable.TextDrawable

class SmartWeekdaySticker5(context: Context) : WeekdaySticker(context, Color.WHITE, TextDrawable.FontFamily.OpenSans, Color.TRANSPARENT, Color.TRANSPARENT)
