/*
 * Presets a TimeTextSticker whose two color arguments are both 0xFFFFFFFF.
 */
package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context

class SmartTimeSticker5(context: Context) : TimeTextSticker(context, 0xFFFF_FFFF.toInt(), 0xFFFF_FFFF.toInt())
