/*
 * A configuration entry for a font: its identifier, display name and file.
 */
package ly.img.android.sdk.config

class FontElement {
    var identifier: String? = null
    var name: String? = null
    var fontURI: URI? = null
}
