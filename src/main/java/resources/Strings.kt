package resources

/** The texts of the weather stickers. */
object Strings {
    @JvmField
    val weatherPlaceholder = R.string.imgly_weather_placeholder
}
