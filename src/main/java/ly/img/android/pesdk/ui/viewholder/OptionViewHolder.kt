package ly.img.android.pesdk.ui.viewholder

import android.view.View
import ly.img.android.pesdk.ui.adapter.AdapterItem
import ly.img.android.pesdk.ui.adapter.OptionListAdapter

/**
 * The row of an option list item that binds itself into its view ([AdapterItem.bindView]); a click
 * on the row goes to the adapter.
 */
class OptionViewHolder(view: View) : OptionListAdapter.ViewHolder<AdapterItem, Unit>(view) {
    init {
        view.setOnClickListener { dispatchOnItemClick() }
    }

    override fun bindData(data: AdapterItem) = data.bindView(itemView)

    override fun setSelectedState(selected: Boolean) {
        itemView.isSelected = selected
    }
}
