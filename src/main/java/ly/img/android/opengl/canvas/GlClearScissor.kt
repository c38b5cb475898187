package ly.img.android.opengl.canvas

import android.graphics.RectF
import android.opengl.GLES20
import kotlin.math.roundToInt

/** Limits drawing on the current target to a rectangle while it is enabled. */
class GlClearScissor {
    /** Left, bottom, width and height of the rectangle, as parts of the target's viewport. */
    private val box = FloatArray(4)

    /**
     * Sets the rectangle to [rect] of the target, which shows [targetRect] of the same coordinates
     * (y down) over its whole viewport.
     */
    fun setScissor(rect: RectF, targetRect: RectF): GlClearScissor {
        box[0] = (rect.left - targetRect.left) / targetRect.width()
        box[1] = (targetRect.bottom - rect.bottom) / targetRect.height()
        box[2] = rect.width() / targetRect.width()
        box[3] = rect.height() / targetRect.height()
        return this
    }

    /** Limits drawing to the rectangle, on the viewport set now. */
    fun enable() {
        val viewport = IntArray(4)
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0)
        GLES20.glEnable(GLES20.GL_SCISSOR_TEST)
        GLES20.glScissor(
            viewport[0] + (box[0] * viewport[2]).roundToInt(), viewport[1] + (box[1] * viewport[3]).roundToInt(),
            (box[2] * viewport[2]).roundToInt().coerceAtLeast(0), (box[3] * viewport[3]).roundToInt().coerceAtLeast(0)
        )
    }

    fun disable() = GLES20.glDisable(GLES20.GL_SCISSOR_TEST)

    companion object {
        /** The colour that clearing fills the target with. */
        @JvmStatic
        fun clearColor(red: Float, green: Float, blue: Float, alpha: Float) = GLES20.glClearColor(red, green, blue, alpha)
    }
}
