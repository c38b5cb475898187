/*
 * Turns nested maps, lists and arrays into org.json objects and renders them as compact JSON text.
 * dataToJson recurses through containers and passes every other value through unchanged. Each
 * writerJson variant builds its string through writerJsonAsString before writing it.
 */
package ly.img.android.serializer._3.type

import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.io.Writer

import org.json.JSONArray
import org.json.JSONObject

internal object IMGLYJsonWriter {

    @Suppress("UNCHECKED_CAST")
    fun dataToJson(data: Any?): Any? {
        return when (data) {
            is Map<*, *> -> {
                JSONObject().also {
                    for ((key, value) in data) {
                        // Keys become strings through the template, so a null key turns into
                        // "null", and keys that stringify alike overwrite each other, with the
                        // last one kept.
                        it.put("$key", dataToJson(value))
                    }
                }
            }
            is List<*> -> {
                JSONArray().also {
                    for (item in data) {
                        it.put(dataToJson(item))
                    }
                }
            }
            is Array<*> -> {
                JSONArray().also {
                    for (item in data) {
                        it.put(dataToJson(item))
                    }
                }
            }
            else -> data
        }
    }

    fun writerJson(data: Map<String, Any?>, output: OutputStream) {
        // Writes UTF-8 bytes and leaves the stream open; only the File overload closes what it
        // opens.
        output.write(writerJsonAsString(data).toByteArray())
    }

    fun writerJsonAsByteArray(data: Map<String, Any?>): ByteArray {
        return writerJsonAsString(data).toByteArray()
    }

    fun writerJsonAsString(data: Map<String, Any?>): String {
        return dataToJson(data).toString()
    }

    fun writerJson(data: Map<String, Any?>, output: Writer) {
        output.write(writerJsonAsString(data))
    }

    @Suppress("UNUSED")
    fun writerJson(data: Map<String, Any?>, output: File) {
        FileOutputStream(output).use { writerJson(data, it) }
    }

}
