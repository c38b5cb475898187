/*
 * A configured audio category holds its tracks, and each track becomes the editor's audio asset
 * and its list item.
 */
package ly.img.android.sdk.config

import app.model.AudioAsset
import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.ui.panels.item.AudioTrackItem

class AudioClipCategory {
    var identifier: String? = null
    var name: String? = null
    var thumbnailURI: URI? = null
    var items: Array<AudioClipElement>? = null
}

/** An audio track of an [AudioClipCategory]: its file, title and artist. */
class AudioClipElement {
    var identifier: String? = null
    var audioURI: URI? = null
    var title: String? = null
    var artist: String? = null

    /**
     * Throws NullPointerException when identifier, audioURI or audioURI's uri is null.
     */
    fun getNativeAsset() = AudioAsset(identifier!!, AudioSource.create(audioURI?.uri!!), title, artist, 0)

    /**
     * Also needs identifier to be set.
     */
    fun getNativeItem() = AudioTrackItem(identifier!!, title)
}
