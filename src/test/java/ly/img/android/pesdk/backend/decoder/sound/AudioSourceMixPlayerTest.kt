/*
 * Plays a registered raw audio track through the editor's video state under Robolectric and
 * watches what reaches the AudioTrack. The AudioTrack is shadowed so that every 16-bit write is
 * copied into one shared list. The temp file's Uri is the key for both the extractor's track and
 * the retriever's duration, so LoadState finds both when it loads. The first two tests step or
 * read VideoState's clock while the test thread sleeps. The last two call
 * AudioSourceReader.PageCache and AudioMixer directly.
 */
package ly.img.android.pesdk.backend.decoder.sound

import android.media.AudioTrack
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Looper
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.AudioSourceReader
import media.AudioMixer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The sound of a playing video reaches the AudioTrack (the device), mixed with the audio
 * overlay by AudioMixer. The video's sound is a track of ShadowMediaExtractor that the shadow
 * codec passes on as it is.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AudioSourceMixPlayerTest.RecordingAudioTrack::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE) // an empty file is no image
class AudioSourceMixPlayerTest {
    /** The device: keeps what is written to it (ShadowAudioTrack takes no 16-bit arrays). */
    @Implements(AudioTrack::class)
    class RecordingAudioTrack : ShadowAudioTrack() {
        /**
         * Takes the place of AudioTrack's native short write. It copies only the sizeInShorts
         * samples that start at offsetInShorts, so later reuse of the caller's array cannot change
         * the record, and it reports all of them as written.
         */
        @Implementation
        protected fun native_write_short(audioData: ShortArray, offsetInShorts: Int, sizeInShorts: Int, format: Int, isBlocking: Boolean): Int {
            written += audioData.copyOfRange(offsetInShorts, offsetInShorts + sizeInShorts)
            return sizeInShorts
        }

        companion object {
            /**
             * One list serves every AudioTrack the player makes, so it is kept in the companion.
             * It is copy-on-write so the test can snapshot it while audio is written on another
             * thread; playFor clears it before each listen.
             */
            val written = CopyOnWriteArrayList<ShortArray>()
        }
    }

    private val context = RuntimeEnvironment.getApplication()
    private val video = Uri.fromFile(File.createTempFile("clip", ".mp4").apply { deleteOnExit() })

    /**
     * Steps the clock by 1 µs per round from [from], idling the main looper and sleeping 20 ms
     * each round; at from = 500_000_000, round 21 sets 500_021_000 ns. It stops once a round past
     * the 20th finds a write, so a listen lasts at least about 400 ms and at most 100 rounds, then
     * returns a snapshot.
     */
    private fun playFor(videoState: VideoState, from: Long = 0L): List<ShortArray> {
        RecordingAudioTrack.written.clear()
        for (step in 1..100) {
            shadowOf(Looper.getMainLooper()).idle()
            videoState.timeInNanoseconds = from + step * 1_000L
            Thread.sleep(20)
            if (step > 20 && RecordingAudioTrack.written.isNotEmpty()) break
        }
        return RecordingAudioTrack.written.toList()
    }

    @Test
    fun playbackFeedsTheAudioTrackWithTheVideosSoundAtItsTimeMuteWithSilenceAndPauseStopsIt() {
        // 8192 bytes hold 4096 little-endian samples of 12000, which is 2048 stereo frames or
        // about 46 ms at 44100 Hz.
        val sound = ByteBuffer.allocate(8192).order(ByteOrder.LITTLE_ENDIAN)
        while (sound.hasRemaining()) sound.putShort(12000)
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(context, video), MediaFormat.createAudioFormat("audio/raw", 44100, 2), sound.array())
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(context, video), MediaMetadataRetriever.METADATA_KEY_DURATION, "1000")
        val stateHandler = StateHandler(context, SettingsList().apply { getOrCreateSettings(LoadSettings::class.java).source = video })
        stateHandler[LoadState::class].load()
        val videoState = stateHandler[VideoState::class]

        videoState.startVideo()
        // The first sample of the first buffer is the value written into every sample of the
        // track.
        assertEquals(12000.toShort(), playFor(videoState).first().first())
        // from half a second on, the sound follows the video's time buffer after buffer
        assertTrue(playFor(videoState, 500_000_000L).size > 1)

        // The looper is idled and the test waits before listening, so buffers written before the
        // mute took effect are cleared by playFor and the empty record shows only what came after.
        stateHandler[TrimSettings::class].isMuted = true
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(100)
        assertTrue(playFor(videoState).isEmpty())

        stateHandler[TrimSettings::class].isMuted = false
        // Unmuted before stopping, so the empty record that follows comes from stopping alone.
        videoState.stopVideo()
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(100)
        assertTrue(playFor(videoState).isEmpty())
    }

    @Test
    fun whileTheVideoPlaysItsTimeRunsOnWithTheClockFromTheEndOfTheRangeBackToItsStart() {
        // No audio track is registered here: the 10000 ms duration gives the clock its range, and
        // only time is checked.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(context, video), MediaMetadataRetriever.METADATA_KEY_DURATION, "10000")
        val stateHandler = StateHandler(context, SettingsList().apply { getOrCreateSettings(LoadSettings::class.java).source = video })
        stateHandler[LoadState::class].load()
        val videoState = stateHandler[VideoState::class]

        videoState.startVideo()
        Thread.sleep(200)
        assertTrue(videoState.timeInNanoseconds in 200_000_000L until 10_000_000_000L)
        // Set 100 ms before the end; 200 ms later the clock must have passed the end and wrapped,
        // so it reads below 9.9 s.
        videoState.timeInNanoseconds = 9_900_000_000L
        Thread.sleep(200)
        assertTrue(videoState.timeInNanoseconds < 9_900_000_000L)

        videoState.stopVideo()
        // The value read right after stopVideo must be the same 50 ms later.
        val stopped = videoState.timeInNanoseconds
        Thread.sleep(50)
        assertEquals(stopped, videoState.timeInNanoseconds)
    }

    @Test
    fun soundsOfFourAndFiveChannelsFillEachChannelOfTheOutput() {
        // With 4 or 5 input channels and 2 output channels, each output sample should equal
        // mixSample of two 12000 samples. With 5 into 5, the sample passes as it is.
        val mixed = AudioMixer.mixSample(12000, 12000).toShort()
        for ((channels, outputChannels, expected) in listOf(Triple(4, 2, mixed), Triple(5, 2, mixed), Triple(5, 5, 12000.toShort()))) {
            val cache = AudioSourceReader.PageCache(channels)
            // 100 frames of [channels] samples each, at 44100 Hz and time 0; fillBuffer reads at
            // the same rate and time, so only the channel count differs.
            cache.putPage(ShortArray(channels * 100) { 12000 }, null, 44100, channels, 0L)
            val output = ShortArray(outputChannels * 100)
            cache.fillBuffer(output, 0L, 44100, outputChannels)
            assertEquals(List(output.size) { expected }, output.toList())
        }
    }

    @Test
    fun theMixOfTwoSoundsStaysInTheSampleRange() {
        val video = shortArrayOf(16384, 32767, -32768, 0)
        AudioMixer.mixInto(video, shortArrayOf(16384, 32767, -32768, 9000))
        // Mixes in place into the first array. Half of full scale twice would sum to 32768 and
        // overflow, yet the expected value is 24576. Full scale stays at 32767 or -32768, and 0
        // with 9000 gives 9000.
        assertEquals(listOf<Short>(24576, 32767, -32768, 9000), video.toList())
    }
}
