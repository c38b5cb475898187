/*
 * Cloud weather sticker: opaque white text (-0x1) below the cloud icon, with no box.
 */
package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context
import resources.Drawables

class SmartWeatherCloudSticker2(
  context: Context
) : SmartWeatherSticker(
  context,
  textColor = -0x1,
  icon = Drawables.weatherCloud,
  iconAlignment = IconAlignment.Top
)
