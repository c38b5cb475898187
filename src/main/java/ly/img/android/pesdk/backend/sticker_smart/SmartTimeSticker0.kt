/*
 * Presets a TimeTextSticker with black and white colors, the OpenSans font family, transparent,
 * then black.
 */
package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context
import android.graphics.Color
import textdrawable.TextDrawable.FontFamily

class SmartTimeSticker0(context: Context) : TimeTextSticker(context, Color.BLACK, Color.WHITE, FontFamily.OpenSans, Color.TRANSPARENT, Color.BLACK)
