package ly.img.android.sdk.config

/** A filter of a [FilterCategoryClass]: one of the editor's, or a LUT image or a light and dark colour. */
class FilterItem {
    var identifier: String? = null
    var name: String? = null
    var lutURI: URI? = null
    var horizontalTileCount: Int = 5
    var verticalTileCount: Int = 5
    internal var lightColor: Color? = null
    internal var darkColor: Color? = null
}
