/*
 * Presets a WeekdaySticker with a transparent color, the OpenSans font family, then transparent
 * and white.
 */
package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context
import android.graphics.Color
import textdrawable.TextDrawable

class SmartWeekdaySticker3(context: Context) : WeekdaySticker(context, Color.TRANSPARENT, TextDrawable.FontFamily.OpenSans, Color.TRANSPARENT, Color.WHITE)
