package geometry

/**
 * Keeps up to [capacity] recycled objects for reuse and makes new ones with [factory] when none
 * is left. Safe to use from several threads.
 */
open class ObjectPool<T : Any>(private val capacity: Int, private val factory: () -> T) {
    private val free = ArrayDeque<T>()

    /**
     * A recycled object, reset ([Recycle.reset]), or a new one.
     */
    open fun obtain(): T {
        val item = synchronized(free) { free.removeLastOrNull() } ?: return factory()
        (item as? Recycle)?.reset()
        return item
    }

    fun recycle(item: T) {
        (item as? Recycle)?.onRecycled()
        synchronized(free) {
            if (free.size < capacity) free.addLast(item)
        }
    }

    /**
     * Told when an object is garbage collected. The pool holds the recycled ones, so a collected
     * object was never given back and the pool has nothing to forget.
     */
    @Suppress("UNUSED_PARAMETER")
    fun finalized(item: T) {
    }
}
