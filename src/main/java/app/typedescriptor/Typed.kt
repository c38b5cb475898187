package app.typedescriptor

import kotlin.reflect.jvm.internal.impl.types.SimpleType

/**
 * A value that has a type.
 */
interface Typed {
    val type: SimpleType
}
