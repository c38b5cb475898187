package ly.img.android.pesdk.utils

import ly.img.android.OperationStacks
import kotlin.reflect.KClass

/**
 * The classes named in [stack], in its order, that the app holds and that are [type]s; the others
 * are left out.
 */
@Suppress("UNCHECKED_CAST")
fun <T : Any> recursiveClassArrayLoad(stack: Array<String>, type: KClass<T>): Array<Class<out T>> = stack.mapNotNull {
    try {
        Class.forName(it)
    } catch (absent: ClassNotFoundException) {
        null
    }
}.filter { type.java.isAssignableFrom(it) }.map { it as Class<out T> }.toTypedArray()

/**
 * The operations of [OperationStacks.exportStack] in the package [root] or in one below it, by
 * [recursiveClassArrayLoad].
 */
fun <T : Any> recursiveClassArrayLoad(root: String, type: KClass<T>): Array<Class<out T>> =
    recursiveClassArrayLoad(OperationStacks.exportStack.filter { it.startsWith("$root.") }.toTypedArray(), type)
