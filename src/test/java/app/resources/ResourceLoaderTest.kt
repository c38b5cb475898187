/*
 * Checks that ResourceLoader opens a class-path resource as a stream and returns null for a name
 * with no resource.
 */
package app.resources

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.io.DataInputStream

class ResourceLoaderTest {
    @Test
    fun opensAClassPathResourceAndGivesNullForAMissingOne() {
        val stream = ResourceLoader().openResourceStream("app/resources/ResourceLoader.class")!!
        // Every class file begins with the bytes 0xCAFEBABE, read here as one big-endian int.
        assertEquals(0xCAFEBABE.toInt(), DataInputStream(stream).use { it.readInt() })
        assertNull(ResourceLoader().openResourceStream("app/resources/Missing.class"))
    }
}
