package ly.img.android.serializer._3.type

import android.util.Log
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Modifier
import kotlin.reflect.KClass
import kotlin.reflect.KMutableProperty1
import kotlin.reflect.KType
import kotlin.reflect.full.createType
import kotlin.reflect.full.findAnnotation
import kotlin.reflect.full.memberProperties
import org.json.JSONException
import org.json.JSONObject

/**
 * Turns the settings document's classes into the plain maps and lists that IMGLYJsonWriter writes,
 * and the maps and lists of IMGLYJsonReader back into them. An object is its public `var`s by name;
 * a [WriteAsString] type is its text and a type with `writeRaw` its raw form, read back by its
 * static `parse` or its `parseRaw`, an enum by its `forValue`; an abstract (sealed) type is the
 * subclass whose `type` the map names. A [Required] field that the map lacks fails with a
 * JSONException, like malformed JSON; a reader's own failure is handed on as it is thrown. The
 * editor's configuration (ConfigLoader) is read the same way.
 */
internal object IMGLYJsonMapper {

    fun write(value: Any?): Any? = when {
        value == null || value is String || value is Number || value is Boolean -> value
        value is Array<*> -> value.map { write(it) }
        value::class.findAnnotation<WriteAsString>() != null -> value.toString()
        else -> value.javaClass.methods.find { it.name == "writeRaw" }?.invoke(value) ?: properties(value::class).associate {
            // A lateinit field that was never set is left out.
            it.name to write(runCatching { it.get(value) }.getOrNull())
        }
    }

    fun <T : Any> read(raw: Map<String, Any?>, type: KClass<T>): T {
        @Suppress("UNCHECKED_CAST")
        return try {
            read(raw, type.createType()) as T
        } catch (e: InvocationTargetException) {
            throw e.targetException
        }
    }

    private fun read(raw: Any?, type: KType): Any? {
        val clazz = type.classifier as KClass<*>
        return when {
            raw == null || raw == JSONObject.NULL -> null
            clazz == Float::class -> (raw as Number).toFloat()
            clazz == Double::class -> (raw as Number).toDouble()
            clazz == Int::class -> (raw as Number).toInt()
            clazz == Long::class -> (raw as Number).toLong()
            clazz == String::class || clazz == Boolean::class -> raw
            clazz.java.isEnum -> clazz.java.getMethod("forValue", String::class.java).invoke(null, raw)
            clazz.java.isArray -> {
                val itemType = type.arguments.single().type!!
                val items = raw as List<*>
                java.lang.reflect.Array.newInstance(clazz.java.componentType, items.size).also { array ->
                    items.forEachIndexed { index, item -> java.lang.reflect.Array.set(array, index, read(item, itemType)) }
                }
            }
            else -> clazz.java.declaredMethods.find { it.name == "parse" && Modifier.isStatic(it.modifiers) }?.invoke(null, raw)
                ?: clazz.java.methods.find { it.name == "parseRaw" }?.let { parseRaw ->
                    create(clazz).also { parseRaw.invoke(it, if (raw is List<*>) ArrayList(raw) else raw) }
                }
                ?: if (raw is Map<*, *> && !Map::class.java.isAssignableFrom(clazz.java)) readObject(raw, clazz) else raw
        }
    }

    private fun readObject(raw: Map<*, *>, declared: KClass<*>): Any? {
        val clazz = if (declared.isSealed) {
            declared.sealedSubclasses.find { it.memberProperties.first { p -> p.name == "type" }.call(create(it)) == raw["type"] }
                ?: throw JSONException("Unknown ${declared.simpleName} type ${raw["type"]}")
        } else if (declared.isAbstract) {
            return null
        } else declared
        val value = create(clazz)
        raw.keys.filter { key -> clazz.memberProperties.none { it.name == key } }.forEach { Log.w("IMGLYJsonMapper", "Unknown key $it of ${clazz.simpleName}") }
        for (property in properties(clazz)) {
            if (raw.containsKey(property.name)) {
                read(raw[property.name], property.returnType)?.let { property.set(value, it) }
            } else if (property.findAnnotation<Required>() != null) {
                throw JSONException("${clazz.simpleName}.${property.name} is required")
            }
        }
        return value
    }

    private fun create(clazz: KClass<*>): Any = clazz.java.getDeclaredConstructor().newInstance()

    @Suppress("UNCHECKED_CAST")
    private fun properties(clazz: KClass<*>) = clazz.memberProperties.filterIsInstance<KMutableProperty1<Any, Any?>>()
}
