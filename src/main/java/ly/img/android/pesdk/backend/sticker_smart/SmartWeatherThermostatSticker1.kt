/*
 * Thermostat sticker with the dark icon and opaque black text (-0x1000000) to its right, no box.
 */
package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context
import resources.Drawables

class SmartWeatherThermostatSticker1(
  context: Context
) : SmartWeatherSticker(
  context,
  textColor = -0x1000000,
  icon = Drawables.thermostatDark,
  iconAlignment = IconAlignment.Left
)
