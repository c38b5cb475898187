/*
 * Holds named themes built from raw nested maps; parseRaw replaces the whole map and turns each
 * inner map into a Theme through the shared reader.
 */
package ly.img.android.sdk.config

class Custom {
    var themes: MutableMap<String, Theme> = mutableMapOf()

    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun parseRaw(values: Map<String, Map<String, Any>>) {
        this.themes.clear()
        values.forEach { (k, v) ->
            this.themes[k] = reader.readObjectMap(v)
        }
    }

    companion object {
        val reader: ConfigLoader.ObjectReader<Theme> = ConfigLoader.ObjectReader(Theme::class.java)
    }
}
