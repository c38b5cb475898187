/*
 * Tab strip inflated from the tab_bar layout whose entries mirror a TabContentHolder's page
 * titles; assigning the holder rebuilds the list.
 */
package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.util.AttributeSet
import ly.img.android.pesdk.backend.views.abstracts.AbstractWidgetView
import ly.img.android.pesdk.ui.activity.UiActivityHelper
import ly.img.android.pesdk.ui.adapter.OptionListAdapter
import ly.img.android.pesdk.utils.ItemList
import res.R

open class ImgLyTabBar @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : AbstractWidgetView(context, attrs, defStyleAttr) {
    private val tabList: HorizontalListView

    var tabContentHolder: TabContentHolder? = null
        set(value) {
            field = value
            populateTabs()
        }

    init {
        UiActivityHelper.getLayoutInflater(context, defStyleAttr).inflate(R.layout.tab_bar, this)
        tabList = findViewById(R.id.tabList)
    }

    /**
     * Builds a fresh adapter each time. A click maps the item back to its index and sets that
     * page, and the first title, or null when there are none, starts selected.
     */
    private fun populateTabs() {
        val holder = tabContentHolder ?: return

        val adapter = OptionListAdapter()
        adapter.setList(ItemList(holder.getPageTitles()))
        adapter.setOnItemClickListener { item -> holder.setPage(adapter.indexOf(item)) }
        adapter.setSelection(holder.getPageTitles().getOrNull(0))

        tabList.setAdapter(adapter)
    }

}
