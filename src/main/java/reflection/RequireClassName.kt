package reflection

import kotlin.reflect.KClass

/** The extension form of app.util.requireClassName: throws NoClassDefFoundError for a class that is not there. */
fun KClass<out Any>.requireClassName() = app.util.requireClassName(this)
