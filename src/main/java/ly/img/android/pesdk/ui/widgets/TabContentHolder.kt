package ly.img.android.pesdk.ui.widgets

import ly.img.android.pesdk.ui.adapter.AdapterItem

/**
 * A view with pages whose titles a tab bar shows; a tab picks its page.
 */
interface TabContentHolder {
    fun getPageTitles(): List<AdapterItem>

    fun setPage(index: Int)
}
