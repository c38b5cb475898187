/*
 * Thermostat sticker: white text right of the icon, on a half-transparent white box
 * (Int.MAX_VALUE), so 150 padding applies.
 */
package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context
import resources.Drawables

class SmartWeatherThermostatSticker0(
  context: Context
) : SmartWeatherSticker(
  context,
  textColor = -0x1,
  icon = Drawables.thermostat,
  boxColor = Int.MAX_VALUE,
  iconAlignment = IconAlignment.Left
)
