/*
 * Keeps points' x, y pairs in a direct native-order buffer and draws them as GL_POINTS. Call
 * setPoints, then begin with a program, then draw, then end, which disables the attribute that
 * begin enabled.
 */
package ly.img.android.opengl.canvas

import android.opengl.GLES20
import ly.img.android.opengl.programs.GlProgram
import ly.img.android.pesdk.utils.PointList
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/** A list of points in GL clip space, drawn as point sprites (GL_POINTS), e.g. brush stamps. */
class GlPoints {
    private var buffer: FloatBuffer = ByteBuffer.allocateDirect(0).asFloatBuffer()
    private var count = 0
    private var position = -1

    fun setPoints(points: PointList) {
        count = points.pointCount()
        // Capacity counts floats, two per point, so 100 points need 200 floats, or 800 bytes; the
        // buffer only grows.
        if (buffer.capacity() < count * 2) {
            buffer = ByteBuffer.allocateDirect(count * 8).order(ByteOrder.nativeOrder()).asFloatBuffer()
        }
        buffer.clear()
        // Rewinding lets begin's attribute pointer read from the first point.
        buffer.put(points.coordinates, 0, count * 2).position(0)
    }

    fun begin(program: GlProgram) {
        program.use()
        position = program.getAttributeLocation("a_position")
        GLES20.glEnableVertexAttribArray(position)
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, buffer)
    }

    fun draw() = GLES20.glDrawArrays(GLES20.GL_POINTS, 0, count)

    fun end() = GLES20.glDisableVertexAttribArray(position)
}
