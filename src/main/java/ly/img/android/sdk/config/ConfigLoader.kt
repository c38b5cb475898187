package ly.img.android.sdk.config

import android.net.Uri
import ly.img.android.serializer._3.type.IMGLYJsonMapper

/**
 * Reads a configuration map (from JSON or from the host app) into the config classes: a key names
 * the property, an enum is read by its forValue, a type with parseRaw reads its raw value, and a
 * nested map or list is read into the property's class or array.
 */
object ConfigLoader {

    /** Reads [map] into a [Configuration]. */
    @JvmStatic
    fun readConfiguration(map: Map<String, Any?>): Configuration = ObjectReader(Configuration::class.java).readObjectMap(map)

    /** An asset's uri: a full uri as given; a bare path as a file. */
    @JvmStatic
    fun parseUri(value: String): Uri? = if (value.contains(":")) Uri.parse(value) else Uri.fromFile(java.io.File(value))

    class ObjectReader<T : Any>(private val clazz: Class<T>) {

        /** Reads [map] into a new [T], as the settings document is read (IMGLYJsonMapper). */
        fun readObjectMap(map: Map<String, Any?>): T = IMGLYJsonMapper.read(map, clazz.kotlin)
    }
}
