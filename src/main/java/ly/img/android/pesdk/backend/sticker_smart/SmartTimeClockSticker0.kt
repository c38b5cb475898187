/*
 * Presets a ClockSticker with black, transparent, then black color arguments.
 */
package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context
import android.graphics.Color

class SmartTimeClockSticker0(context: Context) : ClockSticker(context, Color.BLACK, Color.TRANSPARENT, Color.BLACK)
