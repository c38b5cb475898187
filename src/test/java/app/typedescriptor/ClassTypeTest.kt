/*
 * Checks ClassType's equality, hash code and text form, using descriptors built by kotlin-reflect.
 */
package app.typedescriptor

import kotlin.reflect.KClass
import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test

class ClassTypeTest {
    // kotlin-reflect's own descriptor of a class (KClassImpl.getDescriptor)
    private fun descriptorOf(type: KClass<*>) = (type as Any).javaClass.getMethod("getDescriptor").invoke(type) as ClassDescriptor

    @Test
    fun equalByDescriptor() {
        val string = ClassType(descriptorOf(String::class), null)
        // The second argument differs, yet the two are equal with equal hashes, so both depend on
        // the descriptor alone.
        val sameDescriptor = ClassType(descriptorOf(String::class), string)
        assertEquals(string, sameDescriptor)
        assertEquals(string.hashCode(), sameDescriptor.hashCode())
        assertNotEquals(string, ClassType(descriptorOf(Int::class), null))
        // A bare descriptor is not equal to the ClassType wrapping it.
        assertNotEquals(string, descriptorOf(String::class))
        assertEquals("Class{String}", string.toString())
    }
}
