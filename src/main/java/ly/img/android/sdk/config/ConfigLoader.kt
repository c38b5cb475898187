package ly.img.android.sdk.config

import android.net.Uri
import android.util.Log
import org.json.JSONObject
import java.lang.reflect.InvocationTargetException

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

    class ObjectReader<T>(private val clazz: Class<T>) {

        @Throws(IllegalAccessException::class, InstantiationException::class)
        fun readObjectMap(map: Map<String, Any?>): T {
            @Suppress("DEPRECATION")
            val result = clazz.newInstance()
            for ((key, raw) in map) {
                val field = try {
                    clazz.getDeclaredField(key)
                } catch (e: NoSuchFieldException) {
                    Log.w("ConfigLoader", "Unknown key $key of ${clazz.simpleName}")
                    continue
                }
                field.isAccessible = true
                field.set(result, readValue(field.type, raw))
            }
            return result
        }
    }

    private fun readValue(type: Class<*>, raw: Any?): Any? {
        if (raw == null || raw == JSONObject.NULL) return null
        val parseRaw = type.methods.firstOrNull { it.name == "parseRaw" && it.parameterTypes.size == 1 }
        return try {
            when {
                parseRaw != null -> type.newInstance().also { parseRaw.invoke(it, if (raw is List<*>) ArrayList(raw) else raw) }
                type.isEnum -> type.getMethod("forValue", String::class.java).invoke(null, raw)
                type.isArray -> (raw as List<*>).let { list ->
                    java.lang.reflect.Array.newInstance(type.componentType, list.size).also { array ->
                        list.forEachIndexed { i, value -> java.lang.reflect.Array.set(array, i, readValue(type.componentType, value)) }
                    }
                }
                raw is Map<*, *> && !Map::class.java.isAssignableFrom(type) ->
                    @Suppress("UNCHECKED_CAST") ObjectReader(type).readObjectMap(raw as Map<String, Any?>)
                raw is Number -> when (type) {
                    Int::class.java, Int::class.javaObjectType -> raw.toInt()
                    Float::class.java, Float::class.javaObjectType -> raw.toFloat()
                    Double::class.java, Double::class.javaObjectType -> raw.toDouble()
                    Long::class.java, Long::class.javaObjectType -> raw.toLong()
                    else -> raw
                }
                else -> raw
            }
        } catch (e: InvocationTargetException) {
            // The reader's own failure, as an unknown enum value's IOException, is handed on.
            throw e.targetException
        }
    }
}
