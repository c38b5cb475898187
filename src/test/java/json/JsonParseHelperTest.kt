/*
 * Checks that JsonParseHelper in RFC 4627 mode turns JSON text into nested maps, lists and plain
 * values, and throws ParseException for text cut off midway.
 */
package json

import net.minidev.json.parser.JSONParser
import net.minidev.json.parser.ParseException
import org.junit.Assert.assertEquals
import org.junit.Test

class JsonParseHelperTest {
    @Test
    fun parsesTextIntoObjectsAndRefusesMalformedText() {
        val helper = JsonParseHelper(JSONParser.MODE_RFC4627)
        assertEquals(mapOf("a" to listOf(1, "b"), "c" to mapOf("d" to true)), helper.parse("""{"a": [1, "b"], "c": {"d": true}}"""))
        // Comparing the exact class shows that the parser's own exception is thrown, not a wrapper
        // around it.
        assertEquals(ParseException::class.java, runCatching { helper.parse("""{"a": [1, """) }.exceptionOrNull()?.javaClass)
    }
}
