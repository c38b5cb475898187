/*
 * Parses JSON text whose top level is an object into plain Kotlin maps and lists. Each readJson
 * overload only gathers the text and passes it to readRawData, which builds a JSONObject and hands
 * it to toMap. toMap and toList call each other for every nested object or array, so the result
 * holds no org.json containers. JSON null members stay as the JSONObject.NULL sentinel, because
 * get returns that value unchanged.
 */
package ly.img.android.serializer._3.type

import java.io.BufferedReader
import java.io.File
import java.io.InputStream
import java.io.InputStreamReader
import java.io.Reader
import java.nio.charset.Charset
import java.util.ArrayList
import java.util.HashMap

import org.json.JSONArray
import org.json.JSONObject

internal object IMGLYJsonReader {

    private fun readRawData(data: String): Map<String, Any?> {
        // The JSONObject constructor throws JSONException when the text is not a single JSON
        // object.
        return jsonToMap(JSONObject(data))
    }

    fun jsonToMap(json: JSONObject): Map<String, Any?> {
        val retMap = HashMap<String, Any>()
        return if (json != JSONObject.NULL) {
            toMap(json)
        } else retMap
    }

    @JvmOverloads
    fun readJson(input: InputStream, readInputImage: Boolean = false): Map<String, Any?> {
        // use closes the stream after the read, even when parsing throws.
        return input.use { readRawData(BufferedReader(InputStreamReader(it, Charsets.UTF_8)).readText()) }
    }

    fun toList(array: JSONArray): List<Any> {
        val list = ArrayList<Any>()
        for (i in 0 until array.length()) {
            var value = array.get(i)
            if (value is JSONArray) {
                value = toList(value)
            } else if (value is JSONObject) {
                value = toMap(value)
            }
            list.add(value)
        }
        return list
    }

    fun toMap(jsonObject: JSONObject): Map<String, Any?> {
        val map = HashMap<String, Any?>()
        val keysItr = jsonObject.keys()
        while (keysItr.hasNext()) {
            val key = keysItr.next()
            var value = jsonObject.get(key)
            if (value is JSONArray) {
                value = toList(value)
            } else if (value is JSONObject) {
                value = toMap(value)
            }
            map[key] = value
        }
        return map
    }

    @JvmOverloads
    fun readJson(input: ByteArray, readInputImage: Boolean = false): Map<String, Any?> {
        return readRawData(String(input, Charset.defaultCharset()))
    }

    @JvmOverloads
    fun readJson(input: Reader, readInputImage: Boolean = false): Map<String, Any?> {
        // readText consumes the reader but leaves closing it to the caller.
        return readRawData(input.readText())
    }

    @JvmOverloads
    fun readJson(input: File, readInputImage: Boolean = false): Map<String, Any?> {
        return readRawData(input.readText())
    }

    @JvmOverloads
    fun readJson(input: String, readInputImage: Boolean = false): Map<String, Any?> {
        return readRawData(input)
    }

}
