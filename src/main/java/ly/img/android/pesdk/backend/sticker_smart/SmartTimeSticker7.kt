/*
 * Presets a TimeTextSticker with 0xFFFFFFFF colors, including accentColor, and zero.
 */
package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context

class SmartTimeSticker7(context: Context) : TimeTextSticker(context, 0xFFFFFFFF.toInt(), 0, outlineColor = 0xFFFFFFFF.toInt())
