package ly.img.android.opengl.textures

import android.graphics.RectF
import android.opengl.GLES11Ext
import android.opengl.GLES20
import ly.img.android.opengl.canvas.GlOperation
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.opengl.programs.GlProgram
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.decoder.video.NativeVideoDecoder

/**
 * The frames of a video, decoded at the times asked for onto an external texture, and drawn as
 * [GlSourceTexture] draws an image. It keeps a decoder for the video asked for last; make and use
 * it on the GL thread.
 */
class GlVideoSourceTexture : GlOperation() {
    private val frame by lazy { GlCanvasTexture().apply { setParameters(GLES20.GL_LINEAR) } }
    private val shape by lazy { GlRect() }
    private val program by lazy { GlProgram().apply { setTextureType(GLES11Ext.GL_TEXTURE_EXTERNAL_OES) } }
    private var decoder: NativeVideoDecoder? = null

    /**
     * Draws [region] of the frame of [source] at [timeUs], [width] x [height] pixels large, over
     * the whole [target]. Returns false while that frame is not decoded yet.
     */
    fun render(source: VideoSource, timeUs: Long, width: Int, height: Int, region: RectF, target: GlFrameBufferTexture): Boolean {
        if (decoder?.source != source) {
            decoder?.release()
            decoder = NativeVideoDecoder(source, frame.producerSurface)
        }
        val decoder = decoder ?: return false
        val shown = decoder.shownTimeUs
        val done = decoder.renderFrameAt(timeUs)
        if (decoder.shownTimeUs != shown) frame.awaitPicture(PICTURE_TIMEOUT_MS)
        target.begin(true)
        shape.setBounds(RectF(0f, 0f, width.toFloat(), height.toFloat()), null, region)
        shape.begin(program)
        program.setTexture(frame)
        shape.draw()
        shape.end()
        target.end()
        return done
    }

    /** The decoder's surface went with the context: the next frame comes from a new decoder. */
    override fun onRebound() = onRelease()

    override fun onRelease() {
        decoder?.release()
        decoder = null
    }

    private companion object {
        const val PICTURE_TIMEOUT_MS = 100L
    }
}
