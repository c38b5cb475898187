/*
 * Builds the filter list of the filter UI config from configuration. The built-in filter pack is
 * loaded twice, once grouped into category folders and once flattened, and both copies serve as
 * lookup sources. Without configured categories, one of these lists is used as it is. Otherwise
 * the list is rebuilt in configured order after a leading none filter. Pack entries are reused by
 * identifier, and new LUT or color filters are created and registered in the asset config for
 * unknown ones. flattenCategories decides whether items are added directly or wrapped in category
 * items.
 */
package ly.img.android.sdk.config

import android.util.Log
import ui.collection.IdentifiedList
import entity.FilterEntity
import items.FilterCategoryItem
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.filter.ColorLutFilter
import ly.img.android.pesdk.backend.filter.ImageFilter
import ly.img.android.pesdk.backend.filter.IntParamFilter
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigFilter
import presets.FilterPack

class FilterClass {
    var flattenCategories: Boolean? = null
    var categories: Array<FilterCategoryClass>? = null

    fun applyOn(settingsList: SettingsList) {
        // If the pack classes are missing at runtime, the error is swallowed and this list stays
        // empty, so every lookup below finds nothing.
        val identifiedListFilters = IdentifiedList<FilterEntity>()
        try {
            identifiedListFilters += FilterPack.getFilterPack()
        } catch (e: NoClassDefFoundError) {
        }

        val identifiedListFiltersInside = IdentifiedList<FilterEntity>()
        try {
            identifiedListFiltersInside += FilterPack.getFilterPackWithoutFolders()
        } catch (e: NoClassDefFoundError) {
        }

        try {
            val config = settingsList.getSettingsModel(UiConfigFilter::class.java)
            // The pack is used as it is: flattened items when flattenCategories is true, folders
            // otherwise, with null counting as false.
            if (categories == null) {
                if (flattenCategories == true) {
                    config.setFilters(identifiedListFiltersInside)
                } else {
                    config.setFilters(identifiedListFilters)
                }
            } else {
                val assetConfig = settingsList.getAssetConfig()
                val list = config.filters
                // The existing filter list is cleared and refilled in place, and a none entry
                // always comes first.
                list.clear()
                list.add(FilterEntity("imgly_filter_none", R.string.pesdk_filter_asset_none))
                for (category in categories!!) {
                    val categoryIdentifier = category.identifier
                        ?: throw RuntimeException("Filter category must have an id")
                    // A null result means the category is not in the pack, so only its configured
                    // items can populate it.
                    val categoryItem = identifiedListFilters.findById(categoryIdentifier, true)

                    val newCategoryFilterItems = category.items?.let { items ->
                        val newList: MutableList<FilterEntity> =
                            ArrayList(items.size)
                        for (filterJsonItem in items) {
                            val id = filterJsonItem.identifier
                                ?: throw RuntimeException("The identifier of a filter is NOT optional")

                            // Known filters are taken from the flattened pack by id, and only
                            // unknown ids lead to new filters.
                            var filterItem = identifiedListFiltersInside.findById(filterJsonItem.identifier)

                            if (filterItem == null) {
                                val image = filterJsonItem.lutURI?.uri

                                // A LUT URI takes precedence and builds a ColorLutFilter with the
                                // given tile counts. Otherwise a light color selects
                                // IntParamFilter, which also reads darkColor.
                                val filter: ImageFilter = if (image != null) {
                                    val tileSizeVertical = filterJsonItem.verticalTileCount
                                    val tileSizeHorizontal = filterJsonItem.horizontalTileCount

                                    ColorLutFilter(
                                        id,
                                        ImageSource.create(image)!!,
                                        tileSizeHorizontal,
                                        tileSizeVertical
                                    )
                                } else if (filterJsonItem.lightColor != null) {
                                    IntParamFilter(
                                        id,
                                        filterJsonItem.lightColor!!.value,
                                        filterJsonItem.darkColor!!.value
                                    )
                                } else {
                                    // With neither a LUT nor colors, the none filter is registered and an
                                    // error is logged.
                                    Log.e("ConfigLoader", "Did not found filter item with id $id")
                                    ImageFilter.NONE
                                }
                                // The new filter is registered in the asset config under its id;
                                // the list entry itself only holds the id and name.
                                assetConfig.addConfigs(
                                    filter
                                )
                                filterItem = FilterEntity(id, filterJsonItem.name)
                            } else {
                                // For a pack filter, a configured name is applied through
                                // setNameOnce.
                                filterJsonItem.name?.let {
                                    filterItem.setNameOnce(it)
                                }
                            }
                            newList.add(filterItem)
                        }
                        newList
                    } ?: run {
                        // A category without own items reuses the existing one from the filter pack
                        if (categoryItem != null) {
                            // With flattening, the pack category's items are added directly.
                            // Otherwise the category itself is added after applying any configured
                            // thumbnail and name. Both paths return null so nothing more is added
                            // below.
                            if (flattenCategories == true && categoryItem is FilterCategoryItem) {
                                val assetItemList = categoryItem.getItemList()
                                list.addAll(assetItemList)
                                return@run null
                            } else {
                                category.thumbnailURI?.uri?.also {
                                    categoryItem.icon = ImageSource.create(it)
                                }
                                category.name?.let {
                                    categoryItem.setNameOnce(it)
                                }

                                list.add(categoryItem)
                                return@run null
                            }
                        } else {
                            // An unknown category without items is skipped, with only an info log.
                            Log.i("ConfigLoader", "Does not found filter category with id $categoryIdentifier")
                        }
                        null
                    }

                    // Newly built item lists are either spliced in directly or wrapped in a
                    // category item, because flattening drops the folder level.
                    newCategoryFilterItems?.let {
                        if (flattenCategories == true) {
                            list.addAll(it)
                        } else {
                            // The name falls back to the pack category's label, then to an empty
                            // string. The thumbnail falls back from the configured URI to the pack
                            // icon, then to a broken-file placeholder.
                            val name = category.name ?: if (categoryItem != null) categoryItem.label else ""
                            val thumbnail = category.thumbnailURI?.uri?.let { uri -> ImageSource.create(uri) }
                                ?: categoryItem?.icon
                                ?: ImageSource.create(R.drawable.imgly_broken_or_missing_file)

                            val assetItemListWrap =
                                FilterCategoryItem(categoryIdentifier, name, thumbnail, it)
                            list.add(assetItemListWrap)
                        }
                    }
                }
            }
        } catch (e: NoClassDefFoundError) {
        }
    }
}
