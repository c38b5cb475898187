/*
 * Stand-in for the optional filter pack module (its LUT images), which no package here provides:
 * it holds only the none filter.
 */
package presets

import entity.FilterEntity
import resources.R

object FilterPack {
    @JvmStatic
    fun getFilterPack(): ArrayList<FilterEntity> = arrayListOf(FilterEntity("imgly_filter_none", R.string.pesdk_filter_asset_none))

    @JvmStatic
    fun getFilterPackWithoutFolders() = getFilterPack()
}
