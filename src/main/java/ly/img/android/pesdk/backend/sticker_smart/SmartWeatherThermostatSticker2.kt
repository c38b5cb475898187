/*
 * Thermostat sticker: opaque white text to the right of the icon, no box and no padding.
 */
package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context
import resources.Drawables

class SmartWeatherThermostatSticker2(
  context: Context
) : SmartWeatherSticker(
  context,
  textColor = -0x1,
  icon = Drawables.thermostat,
  iconAlignment = IconAlignment.Left
)
