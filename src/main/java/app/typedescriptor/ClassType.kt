/*
 * Wraps a Kotlin reflection ClassDescriptor as a Typed value. Its type is the descriptor's default
 * type, and its equality, hash code and string form are all based on that descriptor.
 */
package app.typedescriptor

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.types.SimpleType

open class ClassType(private val classDescriptor: ClassDescriptor, original: ClassType?) : Typed,
    DescriptorHolder {

    private val descriptorCopy: ClassDescriptor = classDescriptor

    final override fun getClassDescriptor(): ClassDescriptor {
        return classDescriptor
    }

    override val type: SimpleType get() = classDescriptor.defaultType

    /**
     * Anything that is not a ClassType yields null on the right and therefore compares unequal.
     */
    override fun equals(other: Any?) = classDescriptor == (other as? ClassType)?.classDescriptor

    override fun hashCode(): Int {
        return classDescriptor.hashCode()
    }

    override fun toString(): String {
        return "Class{$type}"
    }
}
