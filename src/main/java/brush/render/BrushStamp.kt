/*
 * Produces one brush dab: a white disc that is opaque out to the hardness fraction of its radius
 * and fades to transparent at the rim. The dab serves as a bitmap for Canvas drawing and as a GL
 * texture for point rendering. The bitmap is built lazily on the first Canvas draw, so GL-only use
 * never allocates it. setupForGlIfNeeded creates the texture and stamp program once and must run
 * before getGlStamp. A single alpha, derived from size, step and hardness, sets the opacity on
 * both paths.
 */
package brush.render

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.Shader
import android.opengl.GLES20
import ly.img.android.opengl.programs.GlProgram
import ly.img.android.pesdk.utils.RelativeContext
import model.Brush
import ly.img.android.opengl.programs.GlBrushPainter
import ly.img.android.opengl.programs.GlStamp
import ly.img.android.opengl.textures.GlRenderTarget
import ly.img.android.opengl.textures.GlTexture
import kotlin.math.roundToInt

class BrushStamp(private val brush: Brush,
                 private val relativeContext: RelativeContext) {

    private var texture: GlTexture? = null
    private var glStamp: GlStamp? = null
    /**
     * Both offsets equal the brush size in absolute units, which is the bitmap radius before its
     * cap, so drawBitmap centres the dab on the given point.
     */
    private val offsetX = relativeContext.toAbsoluteSize(brush.size)
    private val offsetY = relativeContext.toAbsoluteSize(brush.size)

    private val bitmapLazy = lazy { createBitmap() }
    private var needsUpload = true

    private val stampBitmap: Bitmap
        get() = bitmapLazy.value

    /**
     * alpha = ceil(255 / (1 + size / (2 * step) * (1 - hardness))), with step clamped as in the
     * renderer: size 0.1, step 0.05 and hardness 0.5 give ceil(255 / 1.5) = 170, and hardness 1
     * gives 255.
     */
    private val alpha =
            Math.ceil(255 / (1 + 1 * brush.size / (brush.stepSize.coerceAtLeast(relativeContext.toRelativeSize(1.0)) * 2) * (1 - brush.hardness))).toInt()

    private val paint = Paint().apply {
        isAntiAlias = true
        isFilterBitmap = true
        alpha = this@BrushStamp.alpha
    }

    private fun createBitmap(): Bitmap {
        val radius = relativeContext.toAbsoluteSize(brush.size).toFloat().coerceAtMost(MAX_SIZE)
        val bitmap = Bitmap.createBitmap((radius * 2.0).roundToInt(),
                (radius * 2.0).roundToInt(),
                Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        val circle = Paint().apply {
            style = Paint.Style.FILL
            isAntiAlias = true
            // The gradient is opaque white from the centre to hardness times the radius, then runs
            // to white with zero alpha at the rim.
            shader = RadialGradient(
                    radius,
                    radius,
                    radius,
                    intArrayOf(0xffffffff.toInt(), 0xffffff),
                    floatArrayOf(brush.hardness.toFloat(), 1f),
                    Shader.TileMode.CLAMP
            )
        }

        canvas.drawCircle(radius, radius, radius, circle)
        return bitmap
    }

    fun setupForGlIfNeeded() {
        if (needsUpload) {
            // The flag is cleared before uploading, so each stamp attempts the upload only once.
            needsUpload = false
            val target = GlRenderTarget()
            target.setParameters(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE)

            uploadTexture(target)

            this.texture = target
            this.glStamp = GlStamp()
        }
    }

    private fun uploadTexture(target: GlRenderTarget) {
        val radius = relativeContext.toAbsoluteSize(brush.size).toFloat().coerceAtMost(MAX_GL_TEXTURE_SIZE)
        val painter = GlBrushPainter()

        target.setSize(radius.roundToInt(), radius.roundToInt())
        // Painting errors are printed rather than rethrown, and end() runs either way.
        try {
            target.begin(true, 0)

            painter.use()
            painter.setHardness(brush.hardness.toFloat())
            painter.setColor(1f, 1f, 1f, 1f)
            painter.draw()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            target.end()
        }
    }

    fun draw(canvas: Canvas?, x: Double, y: Double) {
        // A null canvas draws nothing.
        canvas?.drawBitmap(stampBitmap,
                (relativeContext.toAbsoluteX(x) - offsetX).toFloat(),
                (relativeContext.toAbsoluteY(y) - offsetY).toFloat(),
                paint
        )
    }

    /**
     * Configures the GlStamp program on every call with the texture, the stamp opacity and the
     * diameter, twice the brush size, in absolute units.
     */
    fun getGlStamp(): GlProgram {
        val glStamp = this.glStamp
                ?: throw RuntimeException("Call setupForGlIfNeeded()")

        glStamp.use()
        glStamp.setTexture(texture)
        glStamp.setOpacity(alpha / 255f)
        glStamp.setSize(relativeContext.toAbsoluteSize(brush.size * 2).toFloat())

        return glStamp
    }

    private companion object {
        // texture size is capped at 4096px
        const val MAX_GL_TEXTURE_SIZE = 4096f
        const val MAX_SIZE = 2048f
    }
}
