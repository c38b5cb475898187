/*
 * Helpers for walking a view tree and finding a view's on-screen position and visible area.
 */
package ui.collection

import android.annotation.SuppressLint
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import geometry.RectPool

object ViewUtils {

    /**
     * One shared buffer that each location lookup reuses instead of allocating.
     */
    private val location = IntArray(2)

    /**
     * Visits children depth-first, each child before its own descendants.
     */
    fun View.forEachChild(recursive: Boolean = true, block: (View) -> Unit) {
        if (this is ViewGroup) {
            val count = childCount
            for (i in 0 until count) {
                val child = getChildAt(i)
                block(child)
                if (recursive) {
                    child.forEachChild(block = block)
                }
            }
        }
    }

    @JvmStatic
    fun getScreenY(view: View?): Float {
        if (view == null) {
            return 0F
        }
        view.getLocationOnScreen(location)
        // Takes out translation. Example: a screen y of 300 with translationY 40 gives 260. A null
        // view gives 0.
        return location[1] - view.translationY
    }

    @JvmStatic
    @SuppressLint("CheckResult")
    fun getVisibleRect(view: View): Rect {
        view.getLocationOnScreen(location)
        // The view's screen bounds, clipped to the window's visible frame. The temporary frame
        // goes back to RectPool.
        val rect = RectPool.obtain(location[0], location[1], location[0] + view.width, location[1] + view.height)
        val visibleRect = RectPool.obtain()
        view.getWindowVisibleDisplayFrame(visibleRect)
        rect.intersect(visibleRect)
        RectPool.recycle(visibleRect)
        return rect
    }

    fun View.findViewInParents(id: Int): View? {
        val parent = parent as? View ?: return null
        // Searches the parent's whole subtree, siblings included, before climbing further up.
        return parent.findViewById<View>(id) ?: if (parent !== this) {
            parent.findViewInParents(id)
        } else {
            null
        }
    }
}
