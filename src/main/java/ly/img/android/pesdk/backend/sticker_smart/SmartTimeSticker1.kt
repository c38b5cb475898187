/*
 * Presets a TimeTextSticker with one fixed color, white, the OpenSans font family, transparent,
 * then that first color again.
 */
package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context
import android.graphics.Color
import textdrawable.TextDrawable.FontFamily

class SmartTimeSticker1(context: Context) : TimeTextSticker(context, 0xff0057ff.toInt(), Color.WHITE, FontFamily.OpenSans, Color.TRANSPARENT, 0xff0057ff.toInt())
