package ly.img.android.sdk.config

class Custom {
    var themes: MutableMap<String, Theme> = mutableMapOf()

    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun parseRaw(values: Map<String, Map<String, Any>>) {
        // Parsing replaces every theme, so keys missing from the new values are dropped.
        this.themes.clear()
        values.forEach { (k, v) ->
            val value = reader.readObjectMap(v)
            this.themes[k] = value
        }
    }

    companion object {
        val reader: ConfigLoader.ObjectReader<Theme> = ConfigLoader.ObjectReader(Theme::class.java)
    }
}
