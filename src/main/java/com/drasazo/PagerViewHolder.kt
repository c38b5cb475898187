/*
 * Wraps a FrameLayout that fills its parent in a RecyclerView view holder, and the private
 * constructor makes create the only way to build one. itemLayout casts itemView back to that
 * FrameLayout.
 */
package com.drasazo

import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView

class PagerViewHolder private constructor(layout: FrameLayout): RecyclerView.ViewHolder(layout) {
    val itemLayout: FrameLayout get() = itemView as FrameLayout

    companion object {
        fun create(parent: ViewGroup): PagerViewHolder {
            val context = parent.context
            val layout = FrameLayout(context)
            layout.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT)
            // With state saving off, the framework neither saves nor restores this reused
            // container's view state.
            layout.isSaveEnabled = false
            return PagerViewHolder(layout)
        }
    }
}
