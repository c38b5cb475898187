/*
 * Presets a WeekdaySticker with white, the OpenSans font family, transparent, then black.
 */
package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context
import android.graphics.Color
import textdrawable.TextDrawable

class SmartWeekdaySticker6(context: Context) : WeekdaySticker(context, Color.WHITE, TextDrawable.FontFamily.OpenSans, Color.TRANSPARENT, Color.BLACK)
