/*
 * Renders GL textures into a video encoder's input surface and writes the video, plus an optional
 * separate AAC track, through one AudioMuxer to outputUri. The constructor takes the codec
 * configuration from VideoCodecFactory and adopts its possibly changed size and rotation. It then
 * wraps the encoder's input surface and starts an AudioEncoder on that codec, along with an
 * AudioTrackEncoder unless withoutAudio is set. Each drawFrame clears the surface, draws the
 * texture (counter-rotated when needed), stamps the time and swaps buffers. finish ends input,
 * stops audio and releases everything.
 */
package audio.mix

import android.media.AudioFormat
import android.media.MediaFormat
import android.net.Uri
import android.opengl.GLES20
import encoding.VideoCodecFactory
import geometry.FloatRect
import ly.img.android.opengl.textures.GlTexture
import java.io.IOException
import kotlin.math.roundToLong
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.LazyFactory
import media.CodecWrapper
import ly.img.android.opengl.programs.GlProgram

class VideoExporter(
    private var stateHandler: StateHandler,
    private val outputUri: Uri,
    private var videoWidth: Int = 1280,
    private var videoHeight: Int = 720,
    private var frameRate: Int = 60,
    private var videoBitrate: Int = DEFAULT_VIDEO_BITRATE,
    private var mimeType: String = "video/avc",
    private var orientationHint: Int = 0,
    private var startTimeNs: Long,
    private var endTimeNs: Long,
    private var channelCount: Int = 2,
    private var withoutAudio: Boolean = false,
    private var preferHardware: Boolean = true,
) : ExportTrack {

    /**
     * The factory objects at the bottom supply each holder's default; initRenderers assigns fresh
     * instances through these setters.
     */
    private val programHolder = LazyFactory.create(ProgramFactory)
    private var program: GlProgram
        get() = programHolder.get()
        set(value) {
            programHolder.set(value)
        }

    private val canvasHolder = LazyFactory.create(CanvasFactory)
    private var canvas: ly.img.android.opengl.canvas.GlViewport
        get() = canvasHolder.get()
        set(value) {
            canvasHolder.set(value)
        }

    private val textureHolder = LazyFactory.create(TextureRendererFactory)
    private var textureRenderer: GlRect
        get() = textureHolder.get()
        set(value) {
            textureHolder.set(value)
        }

    /**
     * The audio format is fixed at 44.1 kHz stereo, 128 kbps AAC; channelCount goes only to
     * VideoCodecFactory.
     */
    private val audioFormat = MediaFormat().apply {
        setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC)
        setInteger(MediaFormat.KEY_SAMPLE_RATE, 44100)
        setInteger(MediaFormat.KEY_CHANNEL_COUNT, 2)
        setInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_IN_STEREO)

        setInteger(MediaFormat.KEY_BIT_RATE, 128000)
    }

    private val muxer: AudioMuxer = try {
        AudioMuxer(outputUri, orientationHint)
    } catch (ioe: IOException) {
        // An IOException from the muxer fails construction as a RuntimeException that keeps the
        // cause.
        throw RuntimeException("MediaMuxer creation failed", ioe)
    }

    private val inputSurface: InputSurface
    private val videoEncoder: AudioEncoder
    private var audioTrack: AudioTrackEncoder? = null
    private var finished = false
    private var currentTimeNs = 0L
    private var frameCount = 0
    private var videoRotation: Int = 0

    /**
     * Always throws through trimUnsupported, whose Nothing type fits any return.
     */
    override val durationUs: Long
        get() = trimUnsupported()

    init {
        val codecConfig = VideoCodecFactory.create(
            videoWidth, videoHeight, videoBitrate, frameRate, channelCount, mimeType, preferHardware
        )
        val videoCodec = codecConfig.createEncoder()
        // The factory may choose a different size, so the returned dimensions replace the
        // requested ones before the canvas is sized.
        videoWidth = codecConfig.width
        videoHeight = codecConfig.height

        canvas.setViewport(
            0,
            0,
            codecConfig.width,
            codecConfig.height
        )

        // Created before startEncoding calls codec.start, as MediaCodec requires for
        // createInputSurface.
        inputSurface = InputSurface(videoCodec.createInputSurface())

        videoEncoder = AudioEncoder(muxer, videoCodec, startTimeNs, endTimeNs)
        audioTrack = if (!withoutAudio) {
            AudioTrackEncoder(stateHandler, muxer, CodecWrapper(audioFormat), startTimeNs, endTimeNs)
        } else {
            null
        }

        // The muxer orientation and the counter-rotation in drawFrame both use this rotation.
        videoRotation = codecConfig.rotation

        muxer.setOrientation(videoRotation)
        videoEncoder.startEncoding()
        audioTrack?.start()
    }

    fun trimUnsupported(): Nothing {
        throw IllegalAccessException("Video Composition do not support fast trim.")
    }

    override val isFinished: Boolean get() = finished

    override fun finish() {
        // The last frame shows to the end of the range, so the sound is encoded to its last moment.
        audioTrack?.seek(endTimeNs - startTimeNs - 1)
        // Input ends before audio stops and resources are released, so the encoder can still emit
        // its end of stream.
        videoEncoder.signalEndOfInput()
        audioTrack?.stop()
        releaseResources()
        finished = true
    }

    private fun releaseResources() {
        // The encoder stop is requested before the muxer is released.
        videoEncoder.requestStop()
        audioTrack?.finish()
        muxer.release()
        inputSurface.release()
    }

    override fun drawFrame(texture: GlTexture, timeNs: Long) {
        GLES20.glClearColor(0f, 0f, 0f, 1f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)

        // a negative time means the frame time is derived from the frame rate
        currentTimeNs = if (timeNs >= 0) {
            timeNs
        } else {
            (1_000_000_000L / frameRate.toFloat() * frameCount).roundToLong()
        }

        // Seeking the audio track to the frame time keeps its audio in step with the video.
        audioTrack?.seek(currentTimeNs)

        if (videoRotation == 0) {
            program.use()
            program.setTexture(texture)
            program.draw()
        } else {
            val targetRect = FloatRect.obtain(0, 0, 1, 1)
            // The unit target rect is drawn with the negated videoRotation, which undoes the
            // orientation set on the muxer.
            textureRenderer.setRect(targetRect, contextWidth = 1, contextHeight = 1, rotation = -videoRotation.toFloat())
            textureRenderer.begin(program)
            program.setTexture(texture)

            textureRenderer.draw()
            textureRenderer.end()
        }

        // The presentation time must be set before swapBuffers submits the frame.
        inputSurface.setPresentationTime(currentTimeNs)

        frameCount++
        inputSurface.swapBuffers()
    }

    override fun disable() {
        inputSurface.disable()
        canvas.disable()
    }

    override fun enable() {
        inputSurface.enable()
        canvas.enable()
    }

    fun initRenderers() {
        program = GlProgram()
        canvas = ly.img.android.opengl.canvas.GlViewport()
        textureRenderer = GlRect()
    }

    companion object {
        const val DEFAULT_VIDEO_BITRATE = 10_485_760
    }

    private object ProgramFactory : () -> GlProgram {
        override fun invoke(): GlProgram = GlProgram()
    }

    private object TextureRendererFactory : () -> GlRect {
        override fun invoke(): GlRect = GlRect()
    }

    private object CanvasFactory : () -> ly.img.android.opengl.canvas.GlViewport {
        override fun invoke(): ly.img.android.opengl.canvas.GlViewport = ly.img.android.opengl.canvas.GlViewport()
    }
}
