package app.videoclip

import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.decoder.VideoSource

/**
 * A media timeline from the video editors point of view.
 */
interface MediaTimeline {
    val startOffset: Long
    val videoSource: VideoSource
    /**
     * Length in nanoseconds, the same unit as the times passed to
     * getInternalPresentationTimeInNano.
     */
    val durationInNano: Long

    /**
     *  Returns the timeline position that should be presented from the media.
     */
    fun getInternalPresentationTimeInNano(timeInNano: Long, isPreview: Boolean = false): Long

    val isReversed: Boolean
    val frameCount: Long
    fun getTimeAtFrame(progressInNano: Long): Long
    val isSeeking: Boolean
    val trimEnd: Long
    val trimStart: Long
    val audioSource: AudioSource
}
