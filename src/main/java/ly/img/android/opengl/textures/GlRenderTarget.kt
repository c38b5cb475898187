package ly.img.android.opengl.textures

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.RectF
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.opengl.canvas.GlRectConstants
import ly.img.android.opengl.programs.GlProgram

/** A frame-buffer texture that textures are copied into and that is read back as a bitmap. */
class GlRenderTarget(width: Int = 0, height: Int = 0) : GlFrameBufferTexture() {
    init {
        setSize(width, height)
    }

    /**
     * Draws [region] of [texture], which shows [width] x [height] of the region's coordinates (y
     * down), over this whole target.
     */
    fun copyFrom(texture: GlTexture, region: RectF, width: Int, height: Int) {
        val coordinates = GlRectConstants.corners(region, null)
        GlRectConstants.toTextureCoordinates(coordinates, RectF(0f, 0f, width.toFloat(), height.toFloat()))
        shape.setShape(GlRectConstants.FULL_RECT, coordinates)
        begin(true)
        shape.begin(program)
        program.setTexture(texture)
        shape.draw()
        shape.end()
        end()
    }

    /** Makes this target a copy of [texture], of its size; without one it is only cleared. */
    fun drawTexture(texture: GlTexture?) {
        if (texture == null) return begin(true).also { end() }
        setSize(texture.width, texture.height)
        copyFrom(texture, RectF(0f, 0f, width.toFloat(), height.toFloat()), width, height)
    }

    /** The [width] x [height] pixels at [x], [y] (from the bottom, as GL counts) as a bitmap. */
    fun readBitmap(x: Int, y: Int, width: Int, height: Int): Bitmap {
        val read = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        read.copyPixelsFromBuffer(readPixels(x, y, width, height).buffer)
        return Bitmap.createBitmap(read, 0, 0, width, height, Matrix().apply { preScale(1f, -1f) }, false).also { if (it !== read) read.recycle() }
    }

    fun toBitmap() = readBitmap(0, 0, width, height)

    private companion object {
        // One of each for every GL thread: GL objects serve only the context that made them.
        val shapes: ThreadLocal<GlRect> = ThreadLocal.withInitial { GlRect() }
        val programs: ThreadLocal<GlProgram> = ThreadLocal.withInitial { GlProgram() }
        val shape: GlRect get() = shapes.get()
        val program: GlProgram get() = programs.get()
    }
}
