package geometry

/**
 * A scope for pooled objects used together: each object obtained for it ([add]) is recycled with
 * it in one [recycle] call.
 */
class TransformSource private constructor() {
    /**
     * The object added last. Each added object's parent is the one added before it.
     */
    private var recycler: Recyclable? = null

    fun <T> add(item: T): T where T : Recyclable, T : Recycle {
        item.parent = recycler
        recycler = item
        return item
    }

    /**
     * Recycles every object added, then this scope.
     */
    fun recycle() {
        var item = recycler
        recycler = null
        while (item != null) {
            val next = item.parent
            item.parent = null
            (item as Recycle).recycle()
            item = next
        }
        pool.recycle(this)
    }

    companion object {
        @JvmField
        val pool = ObjectPool(100) { TransformSource() }

        @JvmStatic
        fun obtain(): TransformSource = pool.obtain()
    }
}
