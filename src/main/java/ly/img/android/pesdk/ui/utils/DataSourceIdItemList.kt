package ly.img.android.pesdk.ui.utils

/** The list of items found by their id: [ui.collection.IdentifiedList] under the name that the UI configs use. */
typealias DataSourceIdItemList<T> = ui.collection.IdentifiedList<T>
