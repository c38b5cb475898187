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

    /** The time on the video's timeline that is shown now, in nanoseconds. */
    @Volatile
    var timeInNanoseconds = 0L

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
        isPlaying = true
        notifyChanged("VideoState.VIDEO_START")
    }

    fun stopVideo() {
        isPlaying = false
        notifyChanged("VideoState.VIDEO_STOP")
    }
}
