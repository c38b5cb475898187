package app.util

import java.lang.ref.WeakReference

/**
 * Holds an object without keeping it alive; made by [weakRef].
 */
class WeakRef<T>(val reference: WeakReference<T>)
