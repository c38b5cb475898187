/*
 * Presets a WeekdaySticker with white, the NunitoBold font family and two further fixed colors.
 */
package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context
import android.graphics.Color
import textdrawable.TextDrawable

class SmartWeekdaySticker4(context: Context) : WeekdaySticker(context, Color.WHITE, TextDrawable.FontFamily.NunitoBold, 0xff8600ef.toInt(), 0xff27ffb1.toInt())
