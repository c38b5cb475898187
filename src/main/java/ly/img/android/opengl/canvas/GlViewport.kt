package ly.img.android.opengl.canvas

import android.opengl.GLES20

/** A viewport: while enabled, drawing goes to its rectangle of the current surface. */
class GlViewport {
    private val viewport = IntArray(4)
    private val previous = IntArray(4)

    fun setViewport(x: Int, y: Int, width: Int, height: Int) {
        viewport[0] = x
        viewport[1] = y
        viewport[2] = width
        viewport[3] = height
    }

    fun enable() {
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, previous, 0)
        GLES20.glViewport(viewport[0], viewport[1], viewport[2], viewport[3])
    }

    /** Sets the viewport back to the one before [enable]. */
    fun disable() = GLES20.glViewport(previous[0], previous[1], previous[2], previous[3])
}
