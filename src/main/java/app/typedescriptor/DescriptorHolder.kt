/*
 * Marks a Typed value that can hand out its ClassDescriptor.
 */
package app.typedescriptor

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor

interface DescriptorHolder : Typed {
    fun getClassDescriptor(): ClassDescriptor
}
