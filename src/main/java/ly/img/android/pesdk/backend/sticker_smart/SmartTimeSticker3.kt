/*
 * Presets a TimeLeafSticker with two white colors and the OpenSans font family.
 */
package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context
import android.graphics.Color
import textdrawable.TextDrawable.FontFamily

class SmartTimeSticker3(context: Context) : TimeLeafSticker(context, Color.WHITE, Color.WHITE, FontFamily.OpenSans)
