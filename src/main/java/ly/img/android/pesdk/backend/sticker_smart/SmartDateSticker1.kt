/*
 * Date sticker variant that only passes fixed color and box-color values to DateSticker.
 */
package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context

class SmartDateSticker1(
  context: Context
) : DateSticker(
  context,
  color = -1,
  boxColor = -0x1000000
)
