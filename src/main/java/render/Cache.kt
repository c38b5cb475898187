package render

import geometry.ObjectPool

/** A pooled [RenderResult], also kept by an operation to answer the same request again. */
class Cache private constructor() : RenderResult() {
    fun copyFrom(result: RenderResult) {
        texture = result.texture
        isComplete = result.isComplete
    }

    fun isEmpty() = texture == null

    override fun recycle() {
        texture = null
        isComplete = true
        pool.recycle(this)
    }

    companion object {
        private val pool = ObjectPool(100) { Cache() }

        @JvmStatic
        fun create() = pool.obtain()
    }
}
