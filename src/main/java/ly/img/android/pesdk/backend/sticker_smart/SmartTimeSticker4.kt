/*
 * Presets a TimeTextSticker whose two color arguments are both 0xFF000000.
 */
package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context

class SmartTimeSticker4(context: Context) : TimeTextSticker(context, 0xFF000000.toInt(), 0xFF000000.toInt())
