/*
 * Presets a SmartWeatherSticker with a white color, Light style, Int.MAX_VALUE and Top icon
 * alignment.
 */
package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context
import weather.WeatherStickerStyle

class SmartWeatherCloudSticker0(context: Context) : SmartWeatherSticker(context, 0xFFFF_FFFF.toInt(), WeatherStickerStyle.Light, Int.MAX_VALUE, SmartWeatherSticker.IconAlignment.Top)
