/*
 * Provides a horizontal RecyclerView for option lists, built on its own LinearLayoutManager
 * subclass that reports completed layouts, so a scroll to an entity requested before any item is
 * laid out can be replayed. Scrolling to an adapter entity works only while the adapter is an
 * OptionListAdapter. Smooth scrolls go through short fixed-duration scrollers, one of which
 * centres the target. Horizontal flings are scaled by velocityMultiplier, touches are filtered by
 * pointer count and by a shared ignored event time, and on Android Q and later each layout
 * excludes the left and right gesture-inset strips from system gestures.
 */
package ly.img.android.pesdk.ui.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

import androidx.recyclerview.widget.DefaultItemAnimator
import kotlin.math.min

import ly.img.android.pesdk.backend.views.abstracts.AbstractRecyclerView
import ly.img.android.pesdk.ui.adapter.AdapterItem
import ly.img.android.pesdk.ui.adapter.EmptyAdapter
import ly.img.android.pesdk.ui.adapter.OptionListAdapter

import widget.R

open class HorizontalListView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : AbstractRecyclerView(context, attrs, defStyle) {

    /**
     * Two rects that are reused on every layout: index 0 is the left edge strip and index 1 the
     * right edge strip.
     */
    private val gestureExclusionRects: List<Rect> = arrayOf(Rect(), Rect()).asList()
    /**
     * Scales only horizontal fling velocity; at 0.5 a fling of 3000 px/s becomes 1500.
     */
    protected var velocityMultiplier: Double = 0.5

    val linearLayoutManager: LinearLayoutManager

    init {
        // An EmptyAdapter is set first, so the list has an adapter from construction until a real
        // one is supplied.
        super.setAdapter(EmptyAdapter())
        val animated = attrs?.let { set ->
            val array = context.theme.obtainStyledAttributes(
                set, R.styleable.HorizontalListView, defStyle, 0
            )
            array.getBoolean(R.styleable.HorizontalListView_animated, false)
        } ?: false

        linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.apply {
            orientation = HORIZONTAL
            isItemPrefetchEnabled = true
            initialPrefetchItemCount = 0
            // Inside apply this assigns the list's own layoutManager, and setAnimated is this
            // view's method, which picks the item animator from the animated attribute.
            layoutManager = this@HorizontalListView.linearLayoutManager
            setAnimated(animated)
        }

    }

    open fun scrollEntityToOffset(entity: AdapterItem, offset: Int) {
        adapter.let {
            if (it !is OptionListAdapter) return@scrollEntityToOffset
            val entityPosition = it.indexOf(entity)
            linearLayoutManager.scrollToPositionWithOffset(entityPosition, offset)
        }
    }

    open fun scrollEntityIntoView(
        entity: AdapterItem,
        smooth: Boolean = false,
        smoothToNext: Boolean = true,
    ) {
        adapter.let {
            if (it !is OptionListAdapter) return@scrollEntityIntoView
            // With no item laid out yet, the scroll is retried once after the next completed layout.
            if (linearLayoutManager.findLastVisibleItemPosition() >= 0) {
                val entityPosition = it.indexOf(entity)

                if (smooth) {
                    smoothScrollToPosition(entityPosition)
                } else {
                    if (smoothToNext && childCount > 0) {
                        // Targets the item after the entity, clamped to the last index; for
                        // example, entity 9 of 10 items targets min(10, 9) = 9.
                        smoothScrollToPosition(min(entityPosition + 1, it.itemCount - 1))
                    } else {
                        val nextPosition =
                            min(entityPosition + 1, it.itemCount - 1)

                        val firstPosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition()
                        val lastPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition()

                        // Jumps only if the next item is not completely visible, aligning it to
                        // the start. With positions 2 to 5 fully visible, a next position of 6
                        // scrolls and a next position of 4 does nothing.
                        if (firstPosition > nextPosition || nextPosition > lastPosition) {
                            linearLayoutManager.scrollToPositionWithOffset(nextPosition, 0)
                        }
                    }
                }

            } else {
                linearLayoutManager.layoutCompletedListener =
                    object : LayoutCompletedListener {
                        override fun onLayoutCompleted(state: RecyclerView.State?) {
                            scrollEntityIntoView(entity, smooth, smoothToNext)
                            // The listener is cleared after the retry returns, so a listener that
                            // the retry set again is dropped as well.
                            linearLayoutManager.layoutCompletedListener = null
                        }
                    }
            }
        }
    }

    /**
     * Scrolls the given [entity] into view using the default options of [scrollEntityIntoView].
     *
     * @param entity The entity to scroll to
     */
    fun scrollEntityIntoViewInstant(entity: AdapterItem) {
        scrollEntityIntoView(entity)
    }

    /**
     * Because the field lives in the companion object, its value is shared by every
     * HorizontalListView instance.
     */
    companion object {
        // Touch events with this event time are ignored.
        @JvmField
        var ignoreTouchTime: Long = -1
    }


    override fun fling(velocityX: Int, velocityY: Int): Boolean {
        return super.fling((velocityX * velocityMultiplier).toInt(), velocityY)
    }

    inner class LinearLayoutManager(context: Context?) : androidx.recyclerview.widget.LinearLayoutManager(context) {
        var layoutCompletedListener: LayoutCompletedListener? = null

        public override fun onLayoutCompleted(state: RecyclerView.State) {
            super.onLayoutCompleted(state)
            layoutCompletedListener?.onLayoutCompleted(state)
        }

    }

    interface LayoutCompletedListener {
        fun onLayoutCompleted(state: RecyclerView.State?)
    }


    /**
     * Sets an item animator with preset durations on the RecyclerView.
     */
    fun applyAnimationDurations() {
        val itemAnimator = DefaultItemAnimator()
        itemAnimator.apply {
            addDuration = 300
            // A change duration of 0 applies item changes immediately, while adds, moves and
            // removes animate for 300 ms.
            changeDuration = 0
            moveDuration = 300
            removeDuration = 300
            setItemAnimator(this)
        }
    }

    fun setAnimated(animated: Boolean) {
        if (animated) {
            applyAnimationDurations()
        } else {
            itemAnimator = null
        }
    }


    /**
     * Smoothly scrolls the RecyclerView to the given position.
     *
     * @param position the adapter position to scroll to
     * @param useJump  true to center the item at [position], false to only bring it into view
     */
    open fun startSmoothScrollTo(position: Int, useJump: Boolean) {
        // Both scrollers take their timing from FastSmoothScroller; only the jump variant changes
        // where the item ends up.
        val smoothScroller: RecyclerView.SmoothScroller = if (useJump) CenterSmoothScroller(context)
        else FastSmoothScroller(context)
        smoothScroller.targetPosition = position
        layoutManager?.startSmoothScroll(smoothScroller)
    }

    private open class FastSmoothScroller(context: Context?) : LinearSmoothScroller(context) {
        override fun calculateTimeForScrolling(dx: Int): Int {
            // Returns a fixed 5 ms for distances under one pixel and 60 ms for any other distance,
            // so long scrolls take no longer than short ones.
            return if (dx < 1) 5 else 60
        }
    }

    private class CenterSmoothScroller(context: Context?) : FastSmoothScroller(context) {


        override fun calculateDtToFit(
            viewStart: Int,
            viewEnd: Int,
            boxStart: Int,
            boxEnd: Int,
            snapPreference: Int
        ): Int {
            // Returns the offset that moves the child's centre onto the parent's centre, ignoring
            // snapPreference. A box of 0 to 1000 and a view of 700 to 900 give 500 - 800 = -300.
            val parentCenter = boxStart + (boxEnd - boxStart) / 2
            val childCenter = viewStart + (viewEnd - viewStart) / 2
            return parentCenter - childCenter
        }
    }


    override fun smoothScrollToPosition(position: Int) {
        // Plain smooth scrolls, including those from scrollEntityIntoView, go through
        // startSmoothScrollTo without centring.
        startSmoothScrollTo(position, false)
    }

    override fun setAdapter(adapter: RecyclerView.Adapter<*>?) {
        super.setAdapter(adapter)
    }

    fun setAdapter(adapter: OptionListAdapter?) {
        super.setAdapter(adapter)
    }

    override fun onDetachedFromWindow() {
        // Swap in an empty adapter before detaching.
        super.setAdapter(EmptyAdapter())
        super.onDetachedFromWindow()
    }

    final override fun setLayoutManager(layout: RecyclerView.LayoutManager?) {
        super.setLayoutManager(layout)
    }

    public override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // systemGestureInsets needs API 29, and rootWindowInsets is null until the view is
        // attached to a window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && rootView.rootWindowInsets != null) {
            val insets = rootView.rootWindowInsets.systemGestureInsets

            // With 48 px insets on a 1080 px wide list, the strips run from 0 to 48 and from 1032
            // to 1080, each covering the full height.
            gestureExclusionRects[0].set(0, 0, insets.left, this.height)
            gestureExclusionRects[1].set(
                this.width - insets.right, 0,
                this.width, this.height
            )

            systemGestureExclusionRects = gestureExclusionRects
        }
    }


    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Because the checks short-circuit, super.onTouchEvent is never reached for an ignored
        // event time or a multi-pointer event, and false is returned for them.
        return ignoreTouchTime != event.eventTime
                && event.pointerCount == 1
                && super.onTouchEvent(event)
    }
}
