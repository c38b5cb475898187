/*
 * Presets a ClockSticker with white, then two black color arguments.
 */
package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context
import android.graphics.Color

class SmartTimeClockSticker2(context: Context) : ClockSticker(context, Color.WHITE, Color.BLACK, Color.BLACK)
