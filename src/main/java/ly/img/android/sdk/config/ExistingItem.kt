/*
 * A configuration entry that names an existing item by its identifier.
 */
package ly.img.android.sdk.config

class ExistingItem {
    var identifier: String? = null
}
