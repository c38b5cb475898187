/*
 * Marks a Typed value that also exposes a ClassifierDescriptor.
 */
package app.typedescriptor

import kotlin.reflect.jvm.internal.impl.descriptors.ClassifierDescriptor

interface ClassifierHolder : Typed {
    val descriptor: ClassifierDescriptor
}
