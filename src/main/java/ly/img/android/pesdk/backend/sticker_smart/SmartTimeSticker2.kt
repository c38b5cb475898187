/*
 * Presets a TimeTextSticker with two white colors, the OpenSans font family, transparent, and
 * Int.MAX_VALUE last.
 */
package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context
import android.graphics.Color
import textdrawable.TextDrawable

class SmartTimeSticker2(context: Context) : TimeTextSticker(context, Color.WHITE, Color.WHITE, TextDrawable.FontFamily.OpenSans, Color.TRANSPARENT, Int.MAX_VALUE)
