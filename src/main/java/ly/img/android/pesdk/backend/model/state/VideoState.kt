package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.backend.model.state.manager.ImglyState

/**
 * What is known of the video that the editor opened (LoadState.load sets it).
 */
class VideoState : ImglyState() {
    /**
     * The length of the video in nanoseconds; -1 while unknown.
     */
    var videoDuration = -1L
}
