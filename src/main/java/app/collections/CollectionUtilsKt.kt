/*
 * Merges element collections and filters member scopes, returning or reusing an input collection
 * where possible instead of always allocating a new one.
 */
package app.collections

import kotlin.reflect.jvm.internal.impl.utils.SmartList
import kotlin.reflect.jvm.internal.impl.resolve.scopes.MemberScope

fun <T> union(collection1: Collection<T>?, collection: Collection<T>): Collection<T>? = when {
	collection.isEmpty() -> collection1
	collection1 == null -> collection
	// An existing LinkedHashSet is changed in place and returned, so the caller's first argument
	// gains the new elements.
	collection1 is LinkedHashSet -> collection1.apply { addAll(collection) }
	else -> (collection1.toCollection(LinkedHashSet<T>())).apply { addAll(collection) }
}

// Keeps every scope that is neither null nor the empty scope.
fun filterScopes(scopes: Iterable<MemberScope?>): SmartList<MemberScope> {
	val result = SmartList<MemberScope>()
	for (scope in scopes) {
		if (scope != null && scope !== MemberScope.Empty.INSTANCE) {
			result.add(scope)
		}
	}
	return result
}
