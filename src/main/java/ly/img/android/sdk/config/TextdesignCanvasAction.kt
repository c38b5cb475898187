/*
 * Converts text-design canvas actions to and from their lowercase configuration strings. toValue
 * never actually returns null despite its nullable type. forValue matches strings case-sensitively
 * and throws IOException for anything unknown, so "Undo" fails.
 */
package ly.img.android.sdk.config

import java.io.IOException

internal enum class TextdesignCanvasAction {
    ADD,
    BRINGTOFRONT,
    DELETE,
    INVERT,
    REDO,
    UNDO,
    ;

    fun toValue(): String? =
        when (this) {
            ADD -> "add"
            BRINGTOFRONT -> "bringtofront"
            DELETE -> "delete"
            INVERT -> "invert"
            REDO -> "redo"
            UNDO -> "undo"
        }

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String): TextdesignCanvasAction =
            when (value) {
                "add" -> ADD
                "bringtofront" -> BRINGTOFRONT
                "delete" -> DELETE
                "invert" -> INVERT
                "redo" -> REDO
                "undo" -> UNDO
                else -> throw IOException("Cannot deserialize TextdesignCanvasAction")
            }
    }
}
