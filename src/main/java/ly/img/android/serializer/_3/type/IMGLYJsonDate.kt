/*
 * A Date that reads and writes timestamps with a numeric zone offset, and counts two instances as
 * equal when they are less than one second apart, so a value that loses its milliseconds in text
 * still matches.
 */
package ly.img.android.serializer._3.type

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlin.math.abs

/**
 * Own Date subclass to result as json string
 *
 * It overload the equals and toString
 */
@WriteAsString
internal class IMGLYJsonDate : Date() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        return abs(this.time - (other as Date).time) < 1000L
    }

    fun parseRaw(value: String) {
        // Every Z is rewritten as +00:00, so a UTC suffix reaches the pattern as a numeric offset.
        val date = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.ROOT).parse(value.replace("Z", "+00:00"))
        time = date?.time ?: time
    }

    override fun toString(): String {
        return SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.ROOT).format(this)
    }

}
