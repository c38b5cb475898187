/*
 * Presets a DateSticker with white, the NunitoBold font family and the same two fixed colors as
 * SmartWeekdaySticker4.
 */
package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context
import android.graphics.Color
import textdrawable.TextDrawable

class SmartDateSticker5(context: Context) : DateSticker(context, Color.WHITE, TextDrawable.FontFamily.NunitoBold, 0xff8600ef.toInt(), 0xff27ffb1.toInt())
