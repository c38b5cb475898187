package ly.img.android.opengl.canvas

import android.graphics.RectF
import android.opengl.GLES20
import ly.img.android.opengl.programs.GlProgram
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * A quad, drawn as a triangle strip of four vertices (top left, bottom left, top right, bottom
 * right) in GL clip space, each with its texture coordinate (0, 0 is the texture's first row, which
 * GL counts from the bottom). It is kept in a vertex buffer: [begin] binds it to a program's
 * a_position and a_texCoord attributes, [end] unbinds it. A static quad keeps its vertices, others
 * change them between draws. The companion holds the full quad and turns points into GL coordinates.
 */
open class GlRectConstants(
    vertices: FloatArray = FULL_RECT,
    textureCoordinates: FloatArray = TEXTURE_COORDINATES,
    private val isStatic: Boolean = false
) : GlOperation() {
    constructor(vertices: FloatArray, isStatic: Boolean) : this(vertices, TEXTURE_COORDINATES, isStatic)

    /** The vertices' x, y, then their s, t. */
    private val data = FloatArray(16)
    private val buffer = ByteBuffer.allocateDirect(data.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
    private var bufferId = 0
    private var made = false
    private var changed = true
    private val attributes = IntArray(2) { -1 }

    init {
        setShape(vertices, textureCoordinates)
    }

    fun setShape(vertices: FloatArray, textureCoordinates: FloatArray) {
        setVertices(vertices)
        setTextureCoordinates(textureCoordinates)
    }

    protected fun setVertices(vertices: FloatArray) {
        vertices.copyInto(data, 0, 0, 8)
        changed = true
    }

    protected fun setTextureCoordinates(textureCoordinates: FloatArray) {
        textureCoordinates.copyInto(data, 8, 0, 8)
        changed = true
    }

    fun begin(program: GlProgram) {
        program.use()
        if (!made) {
            val id = IntArray(1)
            GLES20.glGenBuffers(1, id, 0)
            bufferId = id[0]
            made = true
        }
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferId)
        if (changed) {
            buffer.put(data).position(0)
            GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, data.size * 4, buffer, if (isStatic) GLES20.GL_STATIC_DRAW else GLES20.GL_DYNAMIC_DRAW)
            changed = false
        }
        attributes[0] = program.getAttributeLocation("a_position")
        attributes[1] = program.getAttributeLocation("a_texCoord")
        attributes.forEachIndexed { index, location ->
            if (location >= 0) {
                GLES20.glEnableVertexAttribArray(location)
                GLES20.glVertexAttribPointer(location, 2, GLES20.GL_FLOAT, false, 0, index * 32)
            }
        }
    }

    fun end() {
        attributes.forEach { if (it >= 0) GLES20.glDisableVertexAttribArray(it) }
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
    }

    override fun onRebound() {
        made = false
        changed = true
    }

    override fun onRelease() {
        if (made) GLES20.glDeleteBuffers(1, intArrayOf(bufferId), 0)
        onRebound()
    }

    companion object {
        @JvmField
        val FULL_RECT = floatArrayOf(-1f, 1f, -1f, -1f, 1f, 1f, 1f, -1f)

        internal val TEXTURE_COORDINATES = floatArrayOf(0f, 1f, 0f, 0f, 1f, 1f, 1f, 0f)

        /** Turns x, y points inside [rect] (y down) into GL clip space, where [rect] is -1..1, y up. */
        @JvmStatic
        fun toVertices(points: FloatArray, rect: RectF) {
            for (i in points.indices step 2) {
                points[i] = 2 * (points[i] - rect.left) / rect.width() - 1
                points[i + 1] = 1 - 2 * (points[i + 1] - rect.top) / rect.height()
            }
        }

        /** Turns x, y points inside [rect] (y down) into texture coordinates of a texture showing [rect]. */
        @JvmStatic
        fun toTextureCoordinates(points: FloatArray, rect: RectF) {
            for (i in points.indices step 2) {
                points[i] = (points[i] - rect.left) / rect.width()
                points[i + 1] = 1 - (points[i + 1] - rect.top) / rect.height()
            }
        }

        @JvmStatic
        fun scale(points: FloatArray, x: Float, y: Float) {
            for (i in points.indices step 2) {
                points[i] *= x
                points[i + 1] *= y
            }
        }

        /** The corners of [rect] as a triangle strip, mapped by [matrix] when given. */
        internal fun corners(rect: RectF, matrix: android.graphics.Matrix?) =
            floatArrayOf(rect.left, rect.top, rect.left, rect.bottom, rect.right, rect.top, rect.right, rect.bottom)
                .also { matrix?.mapPoints(it) }
    }
}
