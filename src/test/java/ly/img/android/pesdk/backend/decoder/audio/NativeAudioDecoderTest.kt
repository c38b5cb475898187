package ly.img.android.pesdk.backend.decoder.audio

import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import ly.img.android.pesdk.backend.decoder.AudioSource
import org.junit.Assert.assertEquals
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
    @Test
    fun decodingATrackHandsOnEachOfItsSamplesTheLastBuffersToo() {
        val context = RuntimeEnvironment.getApplication()
        val file = Uri.fromFile(File.createTempFile("sound", ".m4a").apply { deleteOnExit() })
        val sound = DataSource.toDataSource(context, file)
        ShadowMediaCodec.addDecoder("audio/raw", ShadowMediaCodec.CodecConfig(4000, 4000) { input, out -> out.put(input) })
        val samples = ByteBuffer.allocate(12_000).order(ByteOrder.LITTLE_ENDIAN)
        while (samples.hasRemaining()) samples.putShort((samples.position() / 2).toShort())
        ShadowMediaExtractor.addTrack(sound, MediaFormat.createAudioFormat("audio/raw", 44100, 2), samples.array())
        ShadowMediaMetadataRetriever.addMetadata(sound, MediaMetadataRetriever.METADATA_KEY_DURATION, "68")

        val decoder = NativeAudioDecoder(AudioSource.create(file))
        val decoded = mutableListOf<Short>()
        while (decoder.pullNextShortData { _, buffer -> decoded += buffer.toList() }) continue
        decoder.release()
        assertEquals(6000, decoded.size)
        assertEquals((0 until 6000).map { it.toShort() }, decoded)
    }
}
