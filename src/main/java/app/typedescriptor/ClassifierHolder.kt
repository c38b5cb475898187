package app.typedescriptor

import app.descriptor.ClassifierDescriptor

/**
 * A Typed value that exposes the classifier descriptor it holds.
 */
interface ClassifierHolder : Typed {
    val descriptor: ClassifierDescriptor
}
