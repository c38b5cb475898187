/*
 * Weekday sticker variant that only passes fixed color and box-color values to WeekdaySticker.
 */
package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context

class SmartWeekdaySticker0(
  context: Context
) : WeekdaySticker(
  context,
  color = -0x1,
  boxColor = Int.MAX_VALUE
)
