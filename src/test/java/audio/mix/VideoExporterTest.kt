package audio.mix

import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import ly.img.android.opengl.canvas.GlOperation
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import media.AudioMixer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The export of a video's frames with its sound. The codecs are Robolectric's shadows,
 * which pass their data on as it is, and its muxer writes the samples of the tracks one after
 * another; the file then holds the encoded sound of the exported time range (the frames come
 * to an encoder through its input surface, which no shadow feeds).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // an empty file is no image
class VideoExporterTest {
    @Test
    fun exportingHalfASecondWritesTheVideosSoundOfThatLengthIntoTheMuxedFile() = exportHalfASecond(0)

    /** A trimmed start: the exporter is given times on the video's timeline, its frames' times from that start on. */
    @Test
    fun exportingHalfASecondFromATrimmedStartWritesTheVideosSoundOfThatLength() = exportHalfASecond(300_000_000)

    @Test
    fun aFinishedExportTellsItIsFinished() {
        val output = File.createTempFile("export", ".mp4").apply { deleteOnExit() }
        var finished = false
        val done = CountDownLatch(1)
        GlOperation.runOnGlThread {
            val exporter = VideoExporter(StateHandler(RuntimeEnvironment.getApplication(), SettingsList()), Uri.fromFile(output), 64, 48, 30, startTimeNs = 0, endTimeNs = 0, withoutAudio = true)
            exporter.finish()
            finished = exporter.isFinished
            done.countDown()
        }
        assertTrue(done.await(2, TimeUnit.MINUTES))
        assertTrue(finished)
    }

    @Test
    fun aMixerSourceWithNothingQueuedFillsSilence() {
        val buffer = ShortArray(4) { 1 }
        assertTrue(AudioMixer().ResampledSource().fillBuffer(buffer, 48000))
        assertArrayEquals(ShortArray(4), buffer)
    }

    private fun exportHalfASecond(startTimeNs: Long) {
        val context = RuntimeEnvironment.getApplication()
        val video = Uri.fromFile(File.createTempFile("clip", ".mp4").apply { deleteOnExit() })
        val output = File.createTempFile("export", ".mp4").apply { deleteOnExit() }
        // a decoder buffer holds 0.6 s of the sound (44.1 kHz, stereo, 16 bit)
        val bufferSize = 105_840
        ShadowMediaCodec.addDecoder("audio/raw", ShadowMediaCodec.CodecConfig(bufferSize, bufferSize) { input, out -> out.put(input) })
        val sound = ByteBuffer.allocate(2 * bufferSize).order(ByteOrder.LITTLE_ENDIAN)
        while (sound.hasRemaining()) sound.putShort(12000)
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(context, video), MediaFormat.createAudioFormat("audio/raw", 44100, 2), sound.array())
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(context, video), MediaMetadataRetriever.METADATA_KEY_DURATION, "1200")
        val stateHandler = StateHandler(context, SettingsList().apply { getOrCreateSettings(LoadSettings::class.java).source = video })
        stateHandler[LoadState::class].load()

        val done = CountDownLatch(1)
        GlOperation.runOnGlThread {
            val exporter = VideoExporter(stateHandler, Uri.fromFile(output), 64, 48, 30, startTimeNs = startTimeNs, endTimeNs = startTimeNs + 500_000_000)
            val frame = GlFrameBufferTexture()
            for (index in 0..15) exporter.drawFrame(frame, index * 1_000_000_000L / 30)
            exporter.finish()
            done.countDown()
        }
        assertTrue(done.await(2, TimeUnit.MINUTES))

        val written = ByteBuffer.wrap(output.readBytes()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
        val frames = written.remaining() / 2
        assertTrue("$frames frames", frames in 22050 - 256..22050 + 256)
        assertEquals(12000.toShort(), written.get(frames))
    }
}
