/*
 * Presets a TimeTextSticker with two white color ints, the NunitoBold font family and two further
 * fixed colors.
 */
package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context
import textdrawable.TextDrawable

class SmartTimeSticker6(context: Context) : TimeTextSticker(context, 0xFFFF_FFFF.toInt(), 0xFFFF_FFFF.toInt(), TextDrawable.FontFamily.NunitoBold, 0xFF8600EF.toInt(), 0xFF27FFB1.toInt())
