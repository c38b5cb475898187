/*
 * Turns a raw config list of 3 or 4 fractional numbers in RGB(A) order into a packed Android ARGB
 * int stored in value. Invalid input is logged and leaves value unchanged, except for bad
 * components, which become 255.
 */
package ly.img.android.sdk.config

import android.util.Log

@Suppress("unused")
internal class Color {

    var value: Int = 0

    /**
     * The receiver is used only in the log text. Double, Float and Int are accepted; any other
     * type, such as Long, or a number outside 0.0..1.0 yields 255.
     */
    private fun Any?.toByteComponent(rawValue: Any?): Int {
        val number = when (rawValue) {
            is Double -> rawValue
            is Float -> rawValue.toDouble()
            is Int -> rawValue.toDouble()
            else -> null
        }

        val floatRange = 0.0..1.0

        if (number == null || !floatRange.contains(number)) {
            Log.e("ConfigLoader", "can't read color, value parts must be in range 0.0 - 1.0 $this")
            return 255
        }

        // The scaled result is truncated: 0.5 gives 127 and 1.0 gives 255.
        return (number * 255.0f).toInt()
    }

    fun parseRaw(rawValue: Any?) {
        val colorValue = rawValue as? ArrayList<*> ?: return

        try {
            value = when {
                // Alpha sits last in the list but first in argb, so index 3 is passed first.
                colorValue.size == 4 -> android.graphics.Color.argb(
                        rawValue.toByteComponent(colorValue[3]),
                        rawValue.toByteComponent(colorValue[0]),
                        rawValue.toByteComponent(colorValue[1]),
                        rawValue.toByteComponent(colorValue[2]))
                colorValue.size == 3 -> android.graphics.Color.argb(
                        255,
                        rawValue.toByteComponent(colorValue[0]),
                        rawValue.toByteComponent(colorValue[1]),
                        rawValue.toByteComponent(colorValue[2]))
                else -> {
                    Log.e("ConfigLoader", "Color array must have 3 value for RGB or 4 values for RGBA, but the value is $rawValue")
                    value
                }
            }
        } catch (rgbException: Exception) {
            Log.e("ConfigLoader", "can't parse color value $rawValue")
        }
    }


}
