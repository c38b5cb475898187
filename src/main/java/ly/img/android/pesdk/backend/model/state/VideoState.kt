package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.backend.decoder.sound.AudioSourceMixPlayer
import ly.img.android.pesdk.backend.model.state.manager.ImglyState

/**
 * What is known of the video that the editor opened (LoadState.load sets it), and its playback:
 * the trimmed range, the time shown, and whether it plays ("VideoState.VIDEO_START" and
 * "VideoState.VIDEO_STOP"; the sound follows through an AudioSourceMixPlayer).
 */
class VideoState : ImglyState() {
    /**
     * The length of the video in nanoseconds; -1 while unknown.
     */
    var videoDuration = -1L

    /**
     * The time on the video's timeline that is shown now, in nanoseconds. While the video plays it
     * runs on with the clock, from the end of the trimmed range back to its start.
     */
    @Volatile
    var timeInNanoseconds = 0L
        get() {
            if (!isPlaying) return field
            val start = startTimeInNanoseconds
            val length = endTimeInNanoseconds - start
            val time = field + System.nanoTime() - clockStart
            return if (length > 0 && time !in start until start + length) start + Math.floorMod(time - start, length) else time
        }
        set(value) {
            field = value
            clockStart = System.nanoTime()
        }

    /** The clock's time when [timeInNanoseconds] was set or the video started. */
    @Volatile
    private var clockStart = 0L

    /** The start of the trimmed range, in nanoseconds. */
    val startTimeInNanoseconds: Long
        get() = getSettings(TrimSettings::class.java).startTime

    /** The end of the trimmed range, in nanoseconds. */
    val endTimeInNanoseconds: Long
        get() = getSettings(TrimSettings::class.java).endTime

    var isPlaying = false
        private set

    private var player: AudioSourceMixPlayer? = null

    fun startVideo() {
        if (player == null) player = AudioSourceMixPlayer(settingsList ?: return)
        clockStart = System.nanoTime()
        isPlaying = true
        notifyChanged("VideoState.VIDEO_START")
        // the preview shows the frames from here on
        getSettings(EditorShowState::class.java).markPreviewDirty()
    }

    fun stopVideo() {
        val time = timeInNanoseconds
        isPlaying = false
        timeInNanoseconds = time
        notifyChanged("VideoState.VIDEO_STOP")
    }
}
