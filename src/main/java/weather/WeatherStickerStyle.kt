package weather

import resources.R

/** The cloud icons of the weather stickers, a light one and a dark one (drawable ids). */
object WeatherStickerStyle {
    @JvmField
    val Light = R.drawable.imgly_weather_cloud

    @JvmField
    val Dark = R.drawable.imgly_weather_cloud_dark
}
