package ly.img.android.opengl.canvas

import android.graphics.Matrix
import android.graphics.RectF
import android.opengl.GLES20

/** A [GlRectConstants] quad that can be placed on the target and drawn. */
open class GlRect(
    vertices: FloatArray = FULL_RECT,
    textureCoordinates: FloatArray = TEXTURE_COORDINATES,
    isStatic: Boolean = false
) : GlRectConstants(vertices, textureCoordinates, isStatic) {
    constructor(vertices: FloatArray, isStatic: Boolean) : this(vertices, TEXTURE_COORDINATES, isStatic)

    private val rotation = Matrix()

    /** Draws the quad with the program given to [begin]. */
    fun draw() = GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)

    /**
     * Places the quad on [rect], mapped by [matrix] when given, where the target shows [renderRect]
     * of the same coordinates.
     */
    fun setBounds(rect: RectF, matrix: Matrix? = null, renderRect: RectF) {
        setVertices(corners(rect, matrix).also { toVertices(it, renderRect) })
    }

    /**
     * Places the quad on [rect] of a target [contextWidth] x [contextHeight] large, turned by
     * [rotation] degrees about its centre.
     */
    fun setRect(rect: RectF, contextWidth: Int = 1, contextHeight: Int = 1, rotation: Float = 0f) {
        this.rotation.setRotate(rotation, rect.centerX(), rect.centerY())
        setBounds(rect, this.rotation, RectF(0f, 0f, contextWidth.toFloat(), contextHeight.toFloat()))
    }
}
