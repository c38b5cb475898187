package resources

/** The icons of the weather stickers. */
object Drawables {
    @JvmField
    val weatherCloud = R.drawable.imgly_weather_cloud

    @JvmField
    val thermostat = R.drawable.imgly_weather_thermostat

    @JvmField
    val thermostatDark = R.drawable.imgly_weather_thermostat_dark
}
