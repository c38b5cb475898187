/*
 * Lends Rects from a shared pool that keeps up to 100 returned ones.
 */
package geometry

import android.graphics.Rect

/**
 * Pooled [Rect]s for short-lived use.
 */
object RectPool {
    private val pool = ObjectPool(100) { Rect() }

    @JvmStatic
    fun obtain(): Rect = pool.obtain().apply { setEmpty() }

    @JvmStatic
    fun obtain(left: Int, top: Int, right: Int, bottom: Int): Rect = pool.obtain().apply { set(left, top, right, bottom) }

    @JvmStatic
    fun recycle(rect: Rect) = pool.recycle(rect)
}
