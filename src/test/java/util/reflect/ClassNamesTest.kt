/*
 * Checks the fully qualified class names that ClassNames gives for the primary and secondary
 * components.
 */
package util.reflect

import org.junit.Assert.assertEquals
import org.junit.Test

class ClassNamesTest {
    @Test
    fun givesTheCanonicalNamesOfBothComponents() {
        assertEquals("components.PrimaryComponent", ClassNames.primaryComponentName)
        assertEquals("components.SecondaryComponent", ClassNames.secondaryComponentName)
    }
}
