/*
 * Checks that children added through the PagerViewPackage view manager become pages of the pager
 * it builds. They are counted and returned by index, shown inside the page holder at the pager's
 * full width, and removed by index, with the adapter's item count following.
 */
package com.drasazo

import android.view.View
import android.view.View.MeasureSpec
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.facebook.react.bridge.BridgeReactContext
import com.facebook.react.uimanager.ThemedReactContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PagerViewPackageTest {
    @Test
    fun managerShowsEachAddedChildAsAPage() {
        val app = RuntimeEnvironment.getApplication()
        val reactContext = BridgeReactContext(app)
        // single fails unless the package makes exactly one view manager.
        val manager = PagerViewPackage().createViewManagers(reactContext).single() as PagerViewViewManager
        val pager = manager.createView(1, ThemedReactContext(reactContext, app), null, null, null)
        val children = listOf(View(app), View(app))
        children.forEachIndexed { index, child -> manager.addView(pager, child, index) }
        assertEquals(2, manager.getChildCount(pager))
        assertSame(children[1], manager.getChildAt(pager, 1))

        // Switching without smooth scrolling and then laying out binds and places page 1, so its
        // holder can be found.
        pager.setCurrentItem(1, false)
        layout(pager)
        assertEquals(1, pager.currentItem)
        // ViewPager2's first child is its RecyclerView, which holds the page view holders.
        val page = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(1) as PagerViewHolder
        assertSame(children[1], page.itemLayout.getChildAt(0))
        // The current page sits at the left edge, and its child fills the 300 pixel width given in
        // layout.
        assertEquals(0, page.itemView.left)
        assertEquals(300, children[1].width)

        manager.removeViewAt(pager, 0)
        assertSame(children[1], manager.getChildAt(pager, 0))
        assertEquals(1, pager.adapter!!.itemCount)
    }

    private fun layout(pager: ViewPager2) {
        // Exact specs give the pager a fixed 300 by 200 size, since it has no parent to size it.
        pager.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY))
        pager.layout(0, 0, 300, 200)
    }
}
