package app.typedescriptor

import app.classes.ClassDescriptor

/**
 * A Typed value that exposes its class descriptor through a getter.
 */
interface DescriptorHolder : Typed {
    fun getClassDescriptor(): ClassDescriptor
}
