package ly.img.android.opengl.textures

import android.graphics.Color
import android.opengl.GLES20
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * A texture that is drawn into: between [begin] and [end] its frame buffer is the target of all
 * drawing, with a viewport of its size.
 */
open class GlFrameBufferTexture : GlTexture() {
    /** The texture that the pass drawn into this buffer reads: [begin] gives the buffer its size. */
    var inputTexture: GlTexture? = null

    private var frameBuffer = 0
    private var storedWidth = 0
    private var storedHeight = 0
    private val targets = ArrayDeque<IntArray>()

    fun setSize(width: Int, height: Int) {
        this.width = width
        this.height = height
    }

    /**
     * Makes this the target of all drawing until [end], first filled with [clearColor] (ARGB) when
     * [clear] is set. Calls may nest: [end] gives back the target before the matching begin.
     */
    fun begin(clear: Boolean = false, clearColor: Int = 0) {
        inputTexture?.let { setSize(it.width, it.height) }
        val previous = IntArray(5)
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, previous, 0)
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, previous, 1)
        targets.addLast(previous)
        bindFrameBuffer()
        GLES20.glViewport(0, 0, width, height)
        if (clear) {
            val color = FloatArray(4)
            GLES20.glGetFloatv(GLES20.GL_COLOR_CLEAR_VALUE, color, 0)
            GLES20.glClearColor(Color.red(clearColor) / 255f, Color.green(clearColor) / 255f, Color.blue(clearColor) / 255f, Color.alpha(clearColor) / 255f)
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
            GLES20.glClearColor(color[0], color[1], color[2], color[3])
        }
    }

    fun end() {
        if (hasMipmaps) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
            GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D)
        }
        val previous = targets.removeLastOrNull() ?: IntArray(5)
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previous[0])
        GLES20.glViewport(previous[1], previous[2], previous[3], previous[4])
    }

    private fun bindFrameBuffer() {
        val id = textureId
        if (storedWidth != width || storedHeight != height) {
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null)
            storedWidth = width
            storedHeight = height
        }
        if (frameBuffer == 0) {
            val buffer = IntArray(1)
            GLES20.glGenFramebuffers(1, buffer, 0)
            frameBuffer = buffer[0]
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer)
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, id, 0)
            val status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER)
            check(status == GLES20.GL_FRAMEBUFFER_COMPLETE) { "frame buffer incomplete: $status" }
        } else {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer)
        }
    }

    /** Reads the [width] x [height] pixels at [x], [y] (from the bottom, as GL counts). */
    fun readPixels(x: Int = 0, y: Int = 0, width: Int = this.width, height: Int = this.height): Pixels {
        val buffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.LITTLE_ENDIAN)
        val previous = IntArray(1)
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, previous, 0)
        bindFrameBuffer()
        GLES20.glReadPixels(x, y, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer)
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previous[0])
        return Pixels(buffer)
    }

    /** Pixels read from GL: four bytes each, in the order GL wrote them (red, green, blue, alpha). */
    class Pixels(val buffer: ByteBuffer) {
        /**
         * The pixels as ints made from their bytes; a pass that writes blue, green, red, alpha (as
         * GlProgramPreparePNGData does) gives ARGB colours.
         */
        fun getPixels(): IntArray = IntArray(buffer.capacity() / 4).also { buffer.asIntBuffer().get(it) }
    }

    override fun onRebound() {
        super.onRebound()
        frameBuffer = 0
        storedWidth = 0
        storedHeight = 0
    }

    override fun onRelease() {
        if (frameBuffer != 0) GLES20.glDeleteFramebuffers(1, intArrayOf(frameBuffer), 0)
        super.onRelease()
        onRebound()
    }
}
