package ly.img.android.sdk.config

import android.net.Uri

/**
 * Holds an asset [Uri] parsed from a string.
 */
class AssetURI {
    /**
     * The Uri of the asset
     */
    var uri: Uri? = null

    /**
     * Parse from string
     * @param value The uri as string
     */
    fun parseRaw(value: String) {
        // Overwrites uri on every call with the parsed value.
        uri = ConfigLoader.parseUri(value)
    }
}

/** The configuration's name for an asset's [AssetURI]. */
typealias URI = AssetURI
