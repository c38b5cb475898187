package ly.img.android.sdk.config

import android.util.Log
import ui.collection.IdentifiedList
import items.AssetItem
import items.FilterCategoryItem
import items.NoneFilterItem
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.filter.a_2
import ly.img.android.pesdk.backend.filter.b_2
import ly.img.android.pesdk.backend.filter.d_2
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigFilter
import presets.FilterPack

class FilterClass {
    var flattenCategories: Boolean? = null
    var categories: Array<FilterCategoryClass>? = null

    fun applyOn(settingsList: SettingsList) {
        // This is the full filter pack with category folders, used to look up categories.
        val identifiedListFilters = IdentifiedList<AssetItem>()
        // If FilterPack is absent at runtime, the list stays empty.
        try {
            identifiedListFilters += FilterPack.getFilterPack()
        } catch (e: NoClassDefFoundError) {
        }

        // This is the same pack without folders, used to look up single filters by id.
        val identifiedListFiltersInside = IdentifiedList<AssetItem>()
        try {
            identifiedListFiltersInside += FilterPack.getFilterPackWithoutFolders()
        } catch (e: NoClassDefFoundError) {
        }

        try {
            val config = settingsList.getSettingsModel(UiConfigFilter::class.java) as UiConfigFilter
            // Without configured categories, the whole pack is used, either flattened or grouped.
            if (categories == null) {
                if (flattenCategories == true) {
                    config.K(identifiedListFiltersInside)
                } else {
                    config.K(identifiedListFilters)
                }
            } else {
                val assetConfig = settingsList.a()
                val list = config.J()
                // Configured categories replace the whole list, and the none filter always comes
                // first.
                list.clear()
                list.add(NoneFilterItem("imgly_filter_none", R.string.pesdk_filter_asset_none))
                for (category in categories!!) {
                    val categoryIdentifier = category.identifier
                        ?: throw RuntimeException("Filter category must have an id")
                    val categoryItem = identifiedListFilters[categoryIdentifier, true]

                    val newCategoryFilterItems = category.items?.let { items ->
                        val newList: MutableList<AssetItem> =
                            ArrayList(items.size)
                        for (filterJsonItem in items) {
                            val id = filterJsonItem.identifier
                                ?: throw RuntimeException("The identifier of a filter is NOT optional")

                            // Filters already in the pack are reused; unknown ids are built from
                            // the JSON description.
                            var filterItem = identifiedListFiltersInside.findById(filterJsonItem.identifier)

                            if (filterItem == null) {
                                val image = filterJsonItem.lutURI?.uri

                                // A LUT image takes priority over colors, and it needs a valid
                                // image source.
                                val filter: b_2 = if (image != null) {
                                    val tileSizeVertical = filterJsonItem.verticalTileCount
                                    val tileSizeHorizontal = filterJsonItem.horizontalTileCount

                                    d_2(
                                        id,
                                        ImageSource.create(image)!!,
                                        tileSizeVertical,
                                        tileSizeHorizontal
                                    )
                                } else if (filterJsonItem.lightColor != null) {
                                    // darkColor must be set whenever lightColor is.
                                    a_2(
                                        id,
                                        filterJsonItem.lightColor!!.value,
                                        filterJsonItem.darkColor!!.value
                                    )
                                } else {
                                    // With neither a LUT nor colors, b_2.v is registered and an
                                    // error is logged.
                                    Log.e("ConfigLoader", "Did not found filter item with id $id")
                                    b_2.v
                                }
                                // The filter is registered in the asset config before an item
                                // refers to its id.
                                assetConfig.W(
                                    true,
                                    filter
                                )
                                filterItem = NoneFilterItem(id, filterJsonItem.name)
                            } else {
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
                            // Flattening spreads the pack category's filters straight into the
                            // list.
                            if (flattenCategories == true && categoryItem is FilterCategoryItem) {
                                val assetItemList = categoryItem.itemList
                                list.addAll(assetItemList)
                                // Returning null means nothing more is added for this category
                                // below.
                                return@run null
                            } else {
                                category.thumbnailURI?.uri?.also {
                                    categoryItem.setThumbnailSource(ImageSource.create(it))
                                }
                                category.name?.let {
                                    categoryItem.setNameOnce(it)
                                }

                                list.add(categoryItem)
                                return@run null
                            }
                        } else {
                            // An unknown category without items is logged and left out.
                            Log.i("ConfigLoader", "Does not found filter category with id $categoryIdentifier")
                        }
                        null
                    }

                    // Flattening adds the filters directly; otherwise they are wrapped in a
                    // category item.
                    newCategoryFilterItems?.let {
                        if (flattenCategories == true) {
                            list.addAll(it)
                        } else {
                            // The name comes from the config, then the pack category, and finally
                            // an empty string.
                            val name = category.name ?: if (categoryItem != null) categoryItem.getName() ?: "" else ""
                            // The thumbnail comes from the config, then the pack category, then a
                            // broken-file placeholder.
                            val thumbnailUri = category.thumbnailURI?.uri?.let { uri -> ImageSource.create(uri) }
                                ?: categoryItem?.getThumbnailSource()
                                ?: ImageSource.create(R.drawable.imgly_broken_or_missing_file)

                            val assetItemListWrap =
                                FilterCategoryItem(categoryIdentifier, name, thumbnailUri, it)
                            list.add(assetItemListWrap)
                        }
                    }
                }
            }
        } catch (e: NoClassDefFoundError) {
        }
    }
}
