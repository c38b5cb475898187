/*
 * Configuration for one filter category: its identifier, display name, thumbnail and filter items.
 */
package ly.img.android.sdk.config

class FilterCategoryClass {
    var identifier: String? = null
    var name: String? = null
    var thumbnailURI: URI? = null
    var items: Array<FilterItem>? = null
}
