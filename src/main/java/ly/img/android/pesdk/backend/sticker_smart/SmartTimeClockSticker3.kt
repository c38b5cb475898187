/*
 * Presets a ClockSticker with white, transparent, then white color arguments.
 */
package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context
import android.graphics.Color

class SmartTimeClockSticker3(context: Context) : ClockSticker(context, Color.WHITE, Color.TRANSPARENT, Color.WHITE)
