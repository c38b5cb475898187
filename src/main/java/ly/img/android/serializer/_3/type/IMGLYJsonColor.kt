/*
 * Holds one ARGB color as an Int and converts it to and from the list form used in JSON configs,
 * where each channel is a number from 0 to 1. parseRaw reads a list of 3 parts (RGB, made opaque)
 * or 4 parts (RGBA, alpha last) and scales each one through convertPart. writeRaw emits four
 * floats in the same RGBA order, so its output parses back to the same color. Equality and hash
 * rest on the packed value alone.
 */
package ly.img.android.serializer._3.type

import android.graphics.Color
import android.util.Log

import kotlin.math.roundToInt

/**
 * A simple color wrapper for color part lists.
 * This allows to convert on the fly from a rgb color to the editor values
 *
 * @property value The argb value
 */
class IMGLYJsonColor(var value: Int = 0) {

    /**
     * Accepts a Float, Double or Int and scales 0..1 to 0..255 with rounding, so 0.5 gives 127.5
     * and then 128; any other type or an out-of-range number is logged and yields 255.
     */
    private fun convertPart(readVal: Any?, part: Any?): Int {
        val p = when (part) {
            is Float -> part.toDouble()
            is Double -> part
            is Int -> part.toDouble()
            else -> null
        }

        if (p == null || p !in 0.0..1.0) {
            Log.e("IMGLY", "can't read color, value parts must be in range 0.0 - 1.0 $readVal")
            return 255
        }
        return (p * 255f).roundToInt()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as IMGLYJsonColor

        if (value != other.value) return false

        return true
    }

    override fun hashCode(): Int {
        return value
    }

    override fun toString(): String {
        return "IMGLYJsonColor(value=$value)"
    }

    @Suppress("MagicNumber") // ktlint-disable max-line-length
    fun parseRaw(readIn: Any?) {
        val rawColor = readIn as? List<*> ?: return

        // A wrong part count or any thrown exception keeps the current value, and a non-list input
        // has already returned before this point.
        value = try {
            when (rawColor.size) {
                3 -> //RGB
                    Color.argb(255, convertPart(readIn, rawColor[0]), convertPart(readIn, rawColor[1]), convertPart(readIn, rawColor[2]))
                4 -> //RGBA
                    Color.argb(convertPart(readIn, rawColor[3]), convertPart(readIn, rawColor[0]), convertPart(readIn, rawColor[1]), convertPart(readIn, rawColor[2]))
            // alpha is the last color part
                else -> {
                    Log.e("ConfigLoader", "Color array must have 3 value for RGB or 4 values for RGBA, but the value is $readIn")
                    value
                }
            }
        } catch (e: Exception) {
            Log.e("ConfigLoader", "can't parse color value $readIn")
            value
        }
    }

    fun writeRaw(): Any? {
        return listOf(
            Color.red(value) / 255f,
            Color.green(value) / 255f,
            Color.blue(value) / 255f,
            Color.alpha(value) / 255f
        )
    }

}
