/*
 * Small helpers for floor lookups in sorted maps, assigning a value to a property, probing classes
 * that may be absent, and making weak references.
 */
package app.util

import java.lang.ref.WeakReference
import java.util.TreeMap
import kotlin.reflect.KClass
import kotlin.reflect.KMutableProperty0

fun <K, V> TreeMap<K, V>.floorValue(key: K) = floorEntry(key)?.value


fun <T> T.assignTo(field: KMutableProperty0<in T>) = apply { field.set(this) }


/**
 * Only NoClassDefFoundError is caught, so block may touch a class missing at runtime and yield
 * null; other errors propagate.
 */
fun <T> getOrNull(block: () -> T): T? = try {
	block.invoke()
} catch (e: NoClassDefFoundError) {
	null
}

fun requireClassName(classReference: KClass<out Any>) {
	if (classReference::class.toString().isEmpty()) throw NoClassDefFoundError()
}

fun <TYPE> weakRef(o: TYPE? = null) = WeakRef(WeakReference(o))
