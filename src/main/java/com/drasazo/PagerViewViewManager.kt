package com.drasazo

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager

/**
 * A ViewPager2 whose pages are the child views that React adds to it, one page each.
 */
class PagerViewViewManager : ViewGroupManager<ViewPager2>() {
    override fun getName() = "RNCViewPager"

    override fun createViewInstance(reactContext: ThemedReactContext) =
        ViewPager2(reactContext).apply { adapter = PagerViewAdapter() }

    override fun addView(parent: ViewPager2, child: View, index: Int) = parent.pages.add(index, child)

    override fun getChildCount(parent: ViewPager2) = parent.pages.itemCount

    override fun getChildAt(parent: ViewPager2, index: Int) = parent.pages.children[index]

    override fun removeViewAt(parent: ViewPager2, index: Int) = parent.pages.removeAt(index)

    private val ViewPager2.pages get() = adapter as PagerViewAdapter
}

internal class PagerViewAdapter : RecyclerView.Adapter<PagerViewHolder>() {
    val children = ArrayList<View>()

    override fun getItemCount() = children.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = PagerViewHolder.create(parent)

    override fun onBindViewHolder(holder: PagerViewHolder, position: Int) {
        val child = children[position]
        holder.itemLayout.removeAllViews()
        (child.parent as? ViewGroup)?.removeView(child)
        holder.itemLayout.addView(child)
    }

    fun add(index: Int, child: View) {
        children.add(index, child)
        notifyItemInserted(index)
    }

    fun removeAt(index: Int) {
        children.removeAt(index)
        notifyItemRemoved(index)
    }
}
