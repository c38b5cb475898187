package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import app.videoclip.MediaTimeline
import app.videoclip.VideoClip
import ly.img.android.Event
import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * The video composition: the clips that the video is made of, one after another on its timeline.
 * With no clip added, the timeline is the video that the editor opened. Editable when the licence
 * gives the composition feature.
 */
open class VideoCompositionSettings : ImglySettings {

    constructor() : super()

    protected constructor(parcel: Parcel) : super(parcel)

    final override fun isEditingAllowed(): Boolean = hasEvent(Event.COMPOSITION)

    /** Replaced as a whole on each change, so that a locked list stays as it was. */
    private var clips: ArrayList<VideoClip> by ValueProperty(
        ArrayList<VideoClip>(), ArrayList::class.java, RevertStrategy.PRIMITIVE, true,
        arrayOf("VideoCompositionSettings.VIDEO_LIST_CHANGED"), null, null, null, null, null
    )

    val videos: List<VideoClip>
        get() = clips

    fun addVideo(clip: VideoClip) {
        clips = ArrayList(clips).apply { add(clip) }
    }

    fun removeVideo(index: Int) {
        clips = ArrayList(clips).apply { removeAt(index) }
    }

    fun moveVideo(from: Int, to: Int) {
        clips = ArrayList(clips).apply { add(to, removeAt(from)) }
    }

    private var partsCache: Pair<List<VideoClip>, List<MediaTimeline>>? = null

    /** The parts of the timeline, in order, each starting where the one before it ends. */
    val parts: List<MediaTimeline>
        get() {
            val clips = clips
            if (clips.isEmpty()) {
                val source = getSettings(LoadState::class.java).videoSource ?: return emptyList()
                return listOf(Part(source, 0, getSettings(VideoState::class.java).videoDuration, 0))
            }
            partsCache?.takeIf { it.first === clips }?.let { return it.second }
            var offset = 0L
            return clips.map {
                val end = it.endTime.takeIf { end -> end > 0 } ?: it.videoSource.fetchFormatInfo()?.durationInNanoseconds ?: 0
                Part(it.videoSource, it.startTime, end, offset).also { part -> offset += part.durationInNano }
            }.also { partsCache = clips to it }
        }

    /** The length of the timeline in nanoseconds. */
    val durationInNanoseconds: Long
        get() = parts.sumOf { it.durationInNano }

    /** The part of the timeline that plays at [timeInNanoseconds], or null outside the timeline. */
    fun getCompositionPartAt(timeInNanoseconds: Long): MediaTimeline? =
        parts.firstOrNull { timeInNanoseconds >= it.startOffset && timeInNanoseconds < it.startOffset + it.durationInNano }

    override fun attachToList(stateHandler: StateHandler) {
        super.attachToList(stateHandler)
        updateRevertible()
    }

    /** A clip's range [trimStart, trimEnd) of its source, placed at [startOffset] of the timeline. */
    class Part(override val videoSource: VideoSource, override val trimStart: Long, override val trimEnd: Long, override val startOffset: Long) : MediaTimeline {
        override val durationInNano: Long
            get() = trimEnd - trimStart

        override fun getInternalPresentationTimeInNano(timeInNano: Long, isPreview: Boolean) = timeInNano - startOffset + trimStart

        /** The timeline's time of the source's time [progressInNano]. */
        override fun getTimeAtFrame(progressInNano: Long) = progressInNano - trimStart + startOffset

        override val isReversed = false
        override val isSeeking = false
        override val frameCount: Long
            get() = durationInNano * (videoSource.fetchFormatInfo()?.frameRate ?: 0) / 1_000_000_000
        override val audioSource: AudioSource by lazy { AudioSource.create(videoSource) }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VideoCompositionSettings> = object : Parcelable.Creator<VideoCompositionSettings> {
            override fun createFromParcel(source: Parcel) = VideoCompositionSettings(source)
            override fun newArray(size: Int): Array<VideoCompositionSettings?> = arrayOfNulls(size)
        }
    }
}
