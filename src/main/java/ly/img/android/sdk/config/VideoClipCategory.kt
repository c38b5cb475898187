/*
 * Configured video clip categories and their clips; nativeItem converts a clip into the editor's
 * VideoClipItem.
 */
package ly.img.android.sdk.config

import app.videoclip.VideoClip
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.ui.panels.item.VideoClipItem

class VideoClipCategory {
    var identifier: String? = null
    var name: String? = null
    var thumbnailURI: URI? = null
    var items: Array<VideoClipElement>? = null
}

/** A video clip of a [VideoClipCategory]: its file. */
class VideoClipElement {
    var identifier: String? = null
    var videoURI: URI? = null

    /**
     * Built anew on each read; a null identifier throws, while a null videoURI is passed on as a
     * null uri.
     */
    val nativeItem get() = VideoClipItem(identifier!!, VideoClip(VideoSource(uri = videoURI?.uri)))
}
