/*
 * Presets a DateSticker with white, the OpenSans font family and two transparent colors.
 */
package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context
import android.graphics.Color
import textdrawable.TextDrawable

class SmartDateSticker6(context: Context) : DateSticker(context, Color.WHITE, TextDrawable.FontFamily.OpenSans, Color.TRANSPARENT, Color.TRANSPARENT)
