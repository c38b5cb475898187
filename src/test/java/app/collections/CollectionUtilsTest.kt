/*
 * Checks that union joins collections without duplicates and may return its first argument, and
 * that filterScopes drops null and empty scopes.
 */
package app.collections

import kotlin.reflect.jvm.internal.impl.incremental.components.LookupLocation
import kotlin.reflect.jvm.internal.impl.name.Name
import kotlin.reflect.jvm.internal.impl.resolve.scopes.MemberScope
import kotlin.reflect.jvm.internal.impl.resolve.scopes.MemberScopeImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

class CollectionUtilsTest {
    @Test
    fun unionJoinsWithoutDuplicatesAndFilterScopesDropsEmptyOnes() {
        // Null with an empty list gives null. Null with a list gives that list's elements. Two
        // lists keep the first list's order and drop the repeated 1.
        assertNull(union(null, emptyList<Int>()))
        assertEquals(listOf(1), union(null, listOf(1)))
        assertEquals(listOf(3, 1, 2), union(listOf(3, 1), listOf(1, 2))!!.toList())
        // A LinkedHashSet passed first is added to and returned itself, not copied.
        val set = linkedSetOf(1)
        assertSame(set, union(set, listOf(2)))
        assertEquals(setOf(1, 2), set)

        val scope = object : MemberScopeImpl() {
            override fun recordLookup(name: Name, location: LookupLocation) {}
        }
        // Only the scope that is neither null nor the empty scope survives the filter.
        assertEquals(listOf(scope), filterScopes(listOf(null, MemberScope.Empty.INSTANCE, scope)))
    }
}
