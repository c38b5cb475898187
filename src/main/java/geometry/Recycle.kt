package geometry

/**
 * A pooled object: [recycle] gives it back to its [ObjectPool], which calls [onRecycled] then and
 * [reset] when it hands the object out again.
 */
interface Recycle {
    fun recycle()

    fun reset()

    fun onRecycled() {}
}
