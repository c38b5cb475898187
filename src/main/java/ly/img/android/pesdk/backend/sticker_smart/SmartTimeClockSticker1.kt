/*
 * Presets a ClockSticker with black, then two white color arguments.
 */
package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context
import android.graphics.Color

class SmartTimeClockSticker1(context: Context) : ClockSticker(context, Color.BLACK, Color.WHITE, Color.WHITE)
