package ly.img.android.opengl.textures

import android.graphics.RectF
import geometry.ObjectPool
import geometry.Recycle
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.opengl.programs.GlProgram

/**
 * An image held as up to eight level textures: level n is the image at 1/2^n of its size with a
 * border around it, so that a blur program reads each spot from the level that suits its radius.
 * [levelInfo] holds each level's width, height, border and padding, in that order.
 */
class GlVirtualMipMapTexture {
    /** The size of the image at level 0. */
    var width = 0
    var height = 0

    /** The levels wanted, and the border of each level in its pixels. */
    var levels = 0
    var levelSize = 0

    /** The most level textures that may be used. */
    var maxLevel = 1

    /** The level textures in use: the levels wanted, at least one and at most [maxLevel]. */
    val levelCount: Int
        get() = levels.coerceAtMost(maxLevel).coerceAtLeast(1)

    val levelInfo = IntArray(32)
    val textures = List(8) { GlFrameBufferTexture() }

    /** Units of the image's region per pixel of level 0. */
    var scaleX = 1f
    var scaleY = 1f

    /** Draws a source into a level texture. */
    val rect by lazy { GlRect() }
    val program by lazy { GlProgram() }

    enum class SamplingMode {
        /** Each spot reads the one level texture that suits its blur radius. */
        TEXTURE_CHOICE
    }

    /** How one level is made: its target size, its border, and the source region to draw into it. */
    class Info private constructor() : Recycle {
        var targetWidth = 0
        var targetHeight = 0
        var borderLeft = 0
        var borderTop = 0
        var borderRight = 0
        var borderBottom = 0

        /** The level's scale divisor: 1 at level 0, 2 at level 1, 4 at level 2 ... */
        var mipLevel = 1
        var relativeBorderTop = 0f
        var relativeBorderLeft = 0f
        var relativeBorderRight = 0f
        var relativeBorderBottom = 0f
        val sourceRect = SourceRect()

        override fun recycle() = POOL.recycle(this)

        override fun reset() {
            targetWidth = 0
            targetHeight = 0
            borderLeft = 0
            borderTop = 0
            borderRight = 0
            borderBottom = 0
            mipLevel = 1
            relativeBorderTop = 0f
            relativeBorderLeft = 0f
            relativeBorderRight = 0f
            relativeBorderBottom = 0f
            sourceRect.setEmpty()
        }

        companion object {
            @JvmField
            val POOL = ObjectPool(16) { Info() }
        }
    }

    /** The region of the source that a level shows. */
    class SourceRect : RectF() {
        fun setDestination(region: RectF) = set(region)

        /** Grows the region by the border on each side: [left], [top], [right], [bottom]. */
        fun growBy(left: Float, top: Float, right: Float, bottom: Float) = set(this.left - left, this.top - top, this.right + right, this.bottom + bottom)
    }
}
