/*
 * Uses a bare SettingsList with no StateHandler, and all times are in nanoseconds. TrimSettings
 * and VideoState made from one list share the trim range, whichever is set first.
 * VideoCompositionSettings joins its clips' trimmed lengths, in list order, into one timeline.
 */
package ly.img.android.pesdk.backend.model.state

import android.net.Uri
import app.videoclip.VideoClip
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit

/** The video's trim and composition at the settings, where the host sets them before the editor starts (the licence locks them there). */
@RunWith(RobolectricTestRunner::class)
class VideoCompositionSettingsTest {
    /**
     * One second in nanoseconds.
     */
    private val second = 1_000_000_000L

    @Test
    fun aTenSecondVideoTrimmedToTwoToSixSecondsGivesAFourSecondRangeAndTooShortATrimIsHeldAtTheMinimum() {
        val settings = SettingsList()
        val videoState = settings.getOrCreateSettings(VideoState::class.java).apply { videoDuration = 10 * second }
        val trim = settings.getOrCreateSettings(TrimSettings::class.java)
        // This 1 s minimum is what holds the short trim at the end of the test.
        trim.setMinimalVideoLength(1, TimeUnit.SECONDS)
        trim.setEndTime(6 * second)
        trim.startTime = 2 * second
        assertEquals(listOf(2 * second, 6 * second, 4 * second), listOf(trim.startTime, trim.endTime, trim.trimLength))
        assertEquals(listOf(2 * second, 6 * second), listOf(videoState.startTimeInNanoseconds, videoState.endTimeInNanoseconds))

        // A 2.2 s end on a 2 s start leaves 0.2 s, which is under the minimum, so the length is
        // held at 1 s.
        trim.setEndTime(2 * second + second / 5)
        assertEquals(1 * second, trim.trimLength)
    }

    @Test
    fun aTrimSetBeforeTheVideoDurationIsKnownIsKeptForTheVideo() {
        val settings = SettingsList()
        val trim = settings.getOrCreateSettings(TrimSettings::class.java)
        trim.setEndTime(6 * second)
        trim.startTime = 2 * second
        // The duration arrives after the trim, and the 2 to 6 s range survives it.
        settings.getOrCreateSettings(VideoState::class.java).videoDuration = 10 * second
        assertEquals(listOf(2 * second, 6 * second), listOf(trim.startTime, trim.endTime))
    }

    @Test
    fun twoClipsAddedAndSwappedMakeATimelineOfTheirSumInTheNewOrder() {
        val composition = SettingsList().getOrCreateSettings(VideoCompositionSettings::class.java)
        // first keeps 0 to 3 s (3 s) and second5 keeps 1 to 6 s (5 s), so 8 s in all.
        val first = VideoClip(VideoSource(uri = Uri.parse("file:///first.mp4")), 0, 3 * second)
        val second5 = VideoClip(VideoSource(uri = Uri.parse("file:///second.mp4")), second, 6 * second)
        composition.addVideo(first)
        composition.addVideo(second5)
        // Moving index 1 to 0 means second5 fills 0 to 5 s of the timeline and first fills 5 to 8
        // s.
        composition.moveVideo(1, 0)

        assertEquals(listOf(second5, first), composition.videos)
        assertEquals(8 * second, composition.durationInNanoseconds)
        val part = composition.getCompositionPartAt(6 * second)!!
        assertEquals(first.videoSource, part.videoSource)
        // 6 s is 1 s into first, whose trim starts at 0, so the internal time is 1 s. 1 s is 1 s
        // into second5, whose trim starts at 1 s, so the internal time is 2 s.
        assertEquals(1 * second, part.getInternalPresentationTimeInNano(6 * second))
        assertEquals(2 * second, composition.getCompositionPartAt(1 * second)!!.getInternalPresentationTimeInNano(1 * second))
    }
}
