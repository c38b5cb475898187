@file:Suppress("UNUSED_PARAMETER")

package util

import android.os.Parcel

private object Loader

/**
 * Writes a settings value of [valueClass] (ImglySettings.ParcelCache); a collection as a plain list
 * of the elements that it holds.
 */
fun Parcel.writeValue(value: Any?, valueClass: Class<*>?) = writeValue(if (value is Collection<*>) ArrayList(value) else value)

/** Reads a value that [writeValue] wrote; its classes load with the app's class loader. */
fun Parcel.readValue(valueClass: Class<*>?): Any? = readValue(Loader.javaClass.classLoader)

/** A class that can be built for the collection type [type]: the type itself, or a standard one for an interface or abstract type. */
fun concreteClass(type: Class<*>): Class<*> = when {
    !type.isInterface && !java.lang.reflect.Modifier.isAbstract(type.modifiers) -> type
    Set::class.java.isAssignableFrom(type) -> LinkedHashSet::class.java
    else -> ArrayList::class.java
}
