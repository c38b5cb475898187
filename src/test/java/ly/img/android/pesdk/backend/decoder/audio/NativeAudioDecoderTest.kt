/*
 * Feeds NativeAudioDecoder a track set up through Robolectric's media shadows. Checks that it
 * delivers every sample in order, also after streamingFormat is asked midway. Also checks that
 * AudioSource answers with false or null, rather than throwing, for sources without sound or that
 * do not open. fileOf registers the decoder, the track and the duration for a fresh temp file.
 */
package ly.img.android.pesdk.backend.decoder.audio

import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.decoder.DecoderSupportStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** The decoder hands on every sample of a track; the shadow codec passes its input on as it is, one buffer behind its format. */
@RunWith(RobolectricTestRunner::class)
class NativeAudioDecoderTest {
    private val context = RuntimeEnvironment.getApplication()

    /** A file whose one track holds [format] with the samples 0, 1, 2 … 5999. */
    private fun fileOf(format: MediaFormat): Uri {
        val file = Uri.fromFile(File.createTempFile("sound", ".m4a").apply { deleteOnExit() })
        val sound = DataSource.toDataSource(context, file)
        // Input and output buffers of 4000 bytes, 2000 samples each. The codec copies each input
        // buffer to its output unchanged.
        ShadowMediaCodec.addDecoder("audio/raw", ShadowMediaCodec.CodecConfig(4000, 4000) { input, out -> out.put(input) })
        // 12,000 bytes hold 6000 little-endian 16-bit samples. Each equals its own index, position
        // / 2 taken before the write.
        val samples = ByteBuffer.allocate(12_000).order(ByteOrder.LITTLE_ENDIAN)
        while (samples.hasRemaining()) samples.putShort((samples.position() / 2).toShort())
        ShadowMediaExtractor.addTrack(sound, format, samples.array())
        // 6000 stereo samples are 3000 frames, and at 44.1 kHz that is about 68 ms.
        ShadowMediaMetadataRetriever.addMetadata(sound, MediaMetadataRetriever.METADATA_KEY_DURATION, "68")
        return file
    }

    private fun decoderOfATrack() = NativeAudioDecoder(AudioSource.create(fileOf(MediaFormat.createAudioFormat("audio/raw", 44100, 2))))

    /**
     * Appends the shorts of each buffer the decoder hands over and returns the decoder's result,
     * which the tests use to decide whether to keep pulling.
     */
    private fun NativeAudioDecoder.pullInto(decoded: MutableList<Short>) = pullNextShortData { _, buffer -> decoded += buffer.toList() }

    @Test
    fun decodingATrackHandsOnEachOfItsSamplesTheLastBuffersToo() {
        val decoder = decoderOfATrack()
        val decoded = mutableListOf<Short>()
        while (decoder.pullInto(decoded)) continue
        decoder.release()
        // Exactly 6000 values equal to 0 to 5999 means no buffer was lost, repeated or reordered,
        // the last ones included.
        assertEquals(6000, decoded.size)
        assertEquals((0 until 6000).map { it.toShort() }, decoded)
    }

    @Test
    fun aValidFileIsNoUnsupportedContainer() {
        val decoder = decoderOfATrack()
        decoder.release()
        // A file that opens reports UNKNOWN, not an unsupported container.
        assertEquals(DecoderSupportStatus.UNKNOWN, decoder.supportStatus)
    }

    @Test
    fun askingTheStreamingFormatMidwayKeepsTheDecodingPosition() {
        val decoder = decoderOfATrack()
        val decoded = mutableListOf<Short>()
        // Pulls until the first data arrives, so the format is asked after decoding has begun.
        while (decoded.isEmpty()) decoder.pullInto(decoded)
        decoder.streamingFormat()
        while (decoder.pullInto(decoded)) continue
        decoder.release()
        // The sequence is still unbroken, so asking for the format did not move the decoding
        // position.
        assertEquals((0 until 6000).map { it.toShort() }, decoded)
    }

    @Test
    fun aSourceWithoutSoundOrThatDoesNotOpenIsAnsweredNotThrown() {
        // A file with only a video track still counts as a valid media file.
        val video = AudioSource.create(fileOf(MediaFormat.createVideoFormat("video/avc", 16, 16)))
        assertTrue(video.isValidMediaFile())
        assertFalse(AudioSource.create(Uri.parse("file:///android_asset/missing.m4a")).isValidMediaFile())
        // A source created from 0 reports no audio and gives null format info.
        assertFalse(AudioSource.create(0).hasAudio())
        assertNull(AudioSource.create(0).fetchFormatInfo())
    }
}
