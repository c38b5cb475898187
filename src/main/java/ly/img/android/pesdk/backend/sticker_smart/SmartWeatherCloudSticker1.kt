/*
 * Presets a SmartWeatherSticker with a black color, Dark style and Top icon alignment, other
 * arguments defaulted.
 */
package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context
import weather.WeatherStickerStyle

class SmartWeatherCloudSticker1(context: Context) : SmartWeatherSticker(context, 0xFF000000.toInt(), WeatherStickerStyle.Dark, iconAlignment = SmartWeatherSticker.IconAlignment.Top)
